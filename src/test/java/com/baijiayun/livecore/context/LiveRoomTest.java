/*
 * Runs several LiveRoom clients of one room inside one Robolectric test. Each client is entered
 * through enter() and quit in tearDown. Changes made by the teacher reach the other clients
 * asynchronously, so every check first polls with await until the expected state appears. The
 * first test follows the document list through adds, page changes, a step update and deletes,
 * including for clients that join late. The second checks the order of the online user list.
 */
package com.baijiayun.livecore.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel.DocModel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A room's document list and online users, as its clients keep them from the local room server. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    /**
     * The static counter gives each test instance a room id that no earlier test used.
     */
    private static long lastRoomId = 8000;
    private final long roomId = ++lastRoomId;
    private final List<LiveRoom> rooms = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Every client made through enter() is quit here, including any a test already quit
        // itself.
        for (LiveRoom room : rooms) {
            room.quitRoom();
        }
    }

    private LiveRoom enter(String userId, LPUserType type) {
        LiveRoom room = LiveRoom.enter(activity, roomId, new LPUserModel(userId, userId, "", type));
        rooms.add(room);
        return room;
    }

    /**
     * Polls up to 500 times, idling the main looper before each check and sleeping 10 ms after
     * each miss. A condition therefore has about five seconds before the test fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static List<DocModel> docs(LPDocListViewModel vm) {
        return vm.getObservableOfDocListChanged().blockingFirst();
    }

    /**
     * Joins one field of every element with spaces, writing null as the word null, so a whole list
     * compares as one string.
     */
    private static <T> String join(List<T> list, Function<T, Object> field) {
        return list.stream().map(m -> String.valueOf(field.apply(m))).collect(Collectors.joining(" "));
    }

    @Test
    public void theDocumentListStaysOnePerPageInOrder() throws InterruptedException {
        LiveRoom teacher = enter("teacher", LPUserType.Teacher);
        LPDocListViewModel student = enter("student", LPUserType.Student).getDocListVM();
        LPDocumentModel slides = new LPDocumentModel();
        slides.id = "a";
        slides.extraModel = new LPDocumentModel.ExtraModel();
        slides.pageInfoModel = new LPDocumentModel.PageInfo();
        slides.pageInfoModel.isDoc = true;
        slides.pageInfoModel.totalPages = 3;
        slides.pageInfoModel.urlPrefix = "http://docs/a";
        LPDocumentModel picture = new LPDocumentModel();
        picture.id = "b";
        picture.pageInfoModel = new LPDocumentModel.PageInfo();
        picture.pageInfoModel.url = "http://docs/b.png";
        teacher.getDocListVM().addDocument(slides);
        teacher.getDocListVM().addDocument(picture);
        // Five entries: a leading entry with docId 0, three pages for the slides and one for the
        // picture.
        await(() -> docs(student).size() == 5);
        assertEquals("0 a a a b", join(docs(student), m -> m.docId));
        // page counts through the whole list, while index restarts at 0 for each document. A paged
        // document's urls are its urlPrefix with _1.png to _3.png appended, and the picture keeps
        // its own url.
        assertEquals("0 1 2 3 4", join(docs(student), m -> m.page));
        assertEquals("0 0 1 2 0", join(docs(student), m -> m.index));
        assertEquals("null http://docs/a_1.png http://docs/a_2.png http://docs/a_3.png http://docs/b.png",
                join(docs(student), m -> m.url));

        teacher.getDocListVM().changePage("a", 2);
        // Page 2 of "a" sits at position 3, after the leading entry and a's pages 0 and 1.
        await(() -> student.getObservableOfDocPageIndex().blockingFirst() == 3);
        LPDocumentModel.ExtraModel step = new LPDocumentModel.ExtraModel();
        step.page = 2;
        step.step = 4;
        teacher.getDocListVM().updateDocument("a", step);
        await(() -> docs(student).get(3).docExtraModel.step == 4);

        teacher.getDocListVM().deleteDocument("a");
        // Deleting "a" drops its three pages and renumbers b as page 1. The current page was on
        // "a", so it falls back to 0.
        await(() -> docs(student).size() == 2);
        assertEquals("0 b", join(docs(student), m -> m.docId));
        assertEquals("0 1", join(docs(student), m -> m.page));
        assertEquals(0, (int) student.getObservableOfDocPageIndex().blockingFirst());

        LPDocListViewModel late = enter("late", LPUserType.Student).getDocListVM();
        await(() -> docs(late).size() == 2);
        assertEquals("0 b", join(docs(late), m -> m.docId));

        // a document listing its pages, shown at its second page while the one before it is deleted
        LPDocumentModel listed = new LPDocumentModel();
        listed.id = "c";
        listed.pageList = new LPDocumentModel.PageInfo[]{new LPDocumentModel.PageInfo(), new LPDocumentModel.PageInfo()};
        teacher.getDocListVM().addDocument(listed);
        // c gets one entry per pageList item, so the list grows from 2 to 4: the leading entry, b
        // and c's two pages.
        await(() -> docs(student).size() == 4);
        teacher.getDocListVM().changePage("c", 1);
        await(() -> student.getObservableOfDocPageIndex().blockingFirst() == 3);
        teacher.getDocListVM().deleteDocument("b");
        await(() -> docs(student).size() == 3);
        // Deleting b, which sits before c, moves the current position down by one, from 3 to 2, so
        // c's second page stays shown. A client entering afterwards receives the same position.
        assertEquals(2, (int) student.getObservableOfDocPageIndex().blockingFirst());
        LPDocListViewModel later = enter("later", LPUserType.Student).getDocListVM();
        await(() -> docs(later).size() == 3);
        assertEquals("0 c c", join(docs(later), m -> m.docId));
        assertEquals(2, (int) later.getObservableOfDocPageIndex().blockingFirst());
    }

    @Test
    public void theOnlineUsersAreTheTeacherAssistantsSelfThenStudents() throws InterruptedException {
        LiveRoom self = enter("self", LPUserType.Student);
        List<List<IUserModel>> lists = new CopyOnWriteArrayList<>();
        // Every emitted online user list is kept, and the next lines check the list emitted after
        // each arrival.
        self.getOnlineUserVM().getObservableOfOnlineUser().subscribe(lists::add);
        enter("student", LPUserType.Student);
        enter("assistant", LPUserType.Assistant);
        LiveRoom visitor = enter("visitor", LPUserType.Visitor);
        enter("teacher", LPUserType.Teacher);
        // After four others enter, the fourth emitted list holds all five users.
        await(() -> lists.size() == 4 && lists.get(3).size() == 5);
        List<IUserModel> users = lists.get(3);
        assertEquals("teacher assistant self", join(users.subList(0, 3), IUserModel::getUserId));
        // Users after the first three come in no fixed order, so they are sorted before comparing.
        assertEquals("[student, visitor]", users.subList(3, 5).stream().map(IUserModel::getUserId).sorted().collect(Collectors.toList()).toString());
        assertEquals(5, self.getOnlineUserVM().getUserCount());

        visitor.quitRoom();
        // The visitor's leaving brings a fifth list with the four remaining users in order.
        await(() -> lists.size() == 5);
        assertEquals("teacher assistant self student", join(lists.get(4), IUserModel::getUserId));
    }
}
