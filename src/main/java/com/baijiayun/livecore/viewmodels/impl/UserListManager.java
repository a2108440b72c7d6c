/*
 * Keeps the room's online students and assistants in two synchronized sets, which only a single
 * worker thread changes as it drains a blocking queue of add and remove tasks. addUser and
 * removeUser only enqueue, so callers never wait and changes are applied in the order they were
 * submitted. After each task the worker rebuilds one ordered list and emits it on the
 * PublishSubject, so subscribers receive it on that worker thread. reset interrupts the worker and
 * empties both sets.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

class UserListManager {
    /**
     * getStudents and getAssistants hand out these sets directly; synchronizedSet guards single
     * calls, but callers that iterate must lock the set themselves.
     */
    private Set<LPUserModel> students = Collections.synchronizedSet(new HashSet<LPUserModel>());
    private Set<LPUserModel> assistants = Collections.synchronizedSet(new HashSet<LPUserModel>());
    private LinkedBlockingDeque<UserTask> taskQueue = new LinkedBlockingDeque<>();
    private UserUpdateThread updateThread;
    private PublishSubject<List<IUserModel>> listener;
    private LPSDKContext context;

    public UserListManager(LPSDKContext context, PublishSubject<List<IUserModel>> listener) {
        this.listener = listener;
        this.context = context;
        restartThread();
    }

    public void addUser(LPUserModel user) {
        UserTask task = new UserTask();
        task.type = 0;
        task.user = user;
        taskQueue.offer(task);
    }

    public void removeUser(LPUserModel user) {
        UserTask task = new UserTask();
        task.type = 1;
        task.user = user;
        taskQueue.offer(task);
    }

    public Set<LPUserModel> getStudents() {
        return students;
    }

    public Set<LPUserModel> getAssistants() {
        return assistants;
    }

    private void restartThread() {
        // A thread still in state NEW was never started, so only a started thread is interrupted
        // before it is replaced.
        if (updateThread != null && updateThread.getState() != Thread.State.NEW) {
            updateThread.interrupt();
        }
        updateThread = new UserUpdateThread();
        updateThread.start();
    }

    /**
     * 中断线程，清除在线用户
     */
    public void reset() {
        if (updateThread != null) {
            updateThread.interrupt();
        }

        students.clear();
        assistants.clear();
    }

    private void notifyListener() {
        List<IUserModel> allUserList = new ArrayList<>();
        // The emitted list runs teacher, assistants, current user, then students; the teacher and
        // the current user are both left out when the current user is the teacher.
        if (context.getTeacherUser() != null && !(context.getCurrentUser().type == LPConstants.LPUserType.Teacher))
            allUserList.add(context.getTeacherUser());

        allUserList.addAll(assistants);

        if (!(context.getCurrentUser().type == LPConstants.LPUserType.Teacher)) {
            allUserList.add(context.getCurrentUser());
        }
        // The current user may have been added as a student; removing it here keeps it from
        // appearing twice in the list.
        students.remove(context.getCurrentUser());
        allUserList.addAll(students);
        listener.onNext(allUserList);
    }

    private static final class UserTask {
        /**
         * 0: add
         * 1: remove
         * 2: clear
         */
        int type;
        LPUserModel user;
    }

    private class UserUpdateThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    // Blocks until a task arrives; an interrupt while waiting raises
                    // InterruptedException, which ends the loop.
                    UserTask task = taskQueue.take();
                    if (task == null) {
                        continue;
                    }
                    switch (task.type) {
                        case 0:
                            // Students and visitors go into students, and assistants other than
                            // the current user (matched by id) go into assistants; any other type
                            // is dropped but still triggers a notify.
                            if (task.user.getType() == LPConstants.LPUserType.Student
                                    || task.user.getType() == LPConstants.LPUserType.Visitor) {
                                students.add(task.user);
                            } else if (task.user.getType() == LPConstants.LPUserType.Assistant &&
                                    !context.getCurrentUser().getUserId().equals(task.user.getUserId())) {
                                assistants.add(task.user);
                            }
                            break;
                        case 1:
                            students.remove(task.user);
                            assistants.remove(task.user);
                            break;
                        case 2:
                            students.clear();
                            assistants.clear();
                            break;
                        default:
                            break;
                    }
                    // Runs after every task, even when neither set changed.
                    notifyListener();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
