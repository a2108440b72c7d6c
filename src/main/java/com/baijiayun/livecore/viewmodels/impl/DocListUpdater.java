/*
 * Applies document-list events on a single background worker thread. Each enqueue method wraps a
 * room response in a typed task and offers it to a deque. The worker takes tasks one at a time and
 * edits or rebuilds a flat list with one entry per document page. The list, the current page
 * position and the current document live in three observable subjects supplied by the caller, and
 * the worker publishes its results through them. Tasks are applied in arrival order with no
 * locking. The worker starts in the constructor and stops when interruptThread is called.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.utils.LPKVOSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

class DocListUpdater {

  private LPKVOSubject<List<LPDocListViewModel.DocModel>> docListSubject;
  private LPKVOSubject<Integer> pageSubject;
  private LPKVOSubject<LPDocListViewModel.DocModel> currentDocSubject;
  /**
   * Built with the default capacity of Integer.MAX_VALUE, so offer from any caller thread returns
   * at once and producers never wait on the worker.
   */
  private LinkedBlockingDeque<DocTask> taskQueue = new LinkedBlockingDeque<>();
  private DocUpdateThread updateThread;

  DocListUpdater(LPSDKContext context,
                 LPKVOSubject<List<LPDocListViewModel.DocModel>> docListSubject,
                 LPKVOSubject<Integer> pageSubject,
                 LPKVOSubject<LPDocListViewModel.DocModel> currentDocSubject) {
    this.docListSubject = docListSubject;
    this.pageSubject = pageSubject;
    this.currentDocSubject = currentDocSubject;
    // The constructor starts the worker, so tasks can be enqueued as soon as the object exists.
    restartThread();
  }

  public void enqueueDocAdd(LPResRoomDocAddModel model) {
    DocTask task = new DocTask();
    // Only the payload field that matches the type code is set; the other four stay null, and the
    // worker reads only the field its switch case selects.
    task.type = 1;
    task.addModel = model;
    taskQueue.offer(task);
  }

  public void enqueueDocDelete(LPResRoomDocDelModel model) {
    DocTask task = new DocTask();
    task.type = 2;
    task.delModel = model;
    taskQueue.offer(task);
  }

  public void enqueueDocAll(LPResRoomDocAllModel model) {
    DocTask task = new DocTask();
    task.type = 3;
    task.allModel = model;
    taskQueue.offer(task);
  }

  public void enqueuePageChange(LPResRoomPageChangeModel model) {
    DocTask task = new DocTask();
    task.type = 4;
    task.pageChangeModel = model;
    taskQueue.offer(task);
  }

  public void enqueueDocUpdate(LPResRoomDocUpdateModel model) {
    DocTask task = new DocTask();
    task.type = 5;
    task.updateModel = model;
    taskQueue.offer(task);
  }

  private void restartThread() {
    // A thread still in the NEW state was never started, so only a started worker is interrupted
    // before it is replaced.
    if (updateThread != null && updateThread.getState() != Thread.State.NEW) {
      updateThread.interrupt();
    }
    updateThread = new DocUpdateThread();
    updateThread.start();
  }

  /**
   * The interrupt wakes a worker blocked in take with InterruptedException and ends its loop. Any
   * tasks still queued are left unprocessed.
   */
  public void interruptThread() {
    if (updateThread != null) {
      updateThread.interrupt();
    }
  }

  /**
   * Holds one queued event. The type code picks which single payload field is filled.
   */
  private static final class DocTask {
    /**
     * 1: doc_add
     * 2: doc_del
     * 3: doc_all
     * 4: page_ch
     * 5: doc_info_update
     */
    int type;
    LPResRoomDocAddModel addModel;
    LPResRoomDocDelModel delModel;
    LPResRoomDocAllModel allModel;
    LPResRoomDocUpdateModel updateModel;
    LPResRoomPageChangeModel pageChangeModel;
  }


  /**
   * Owns every read and write done by the apply methods, so list edits never run concurrently with
   * each other.
   */
  private class DocUpdateThread extends Thread {
    @Override
    public void run() {
      // The flag is checked only between tasks, so an interrupt that arrives during an apply
      // method takes effect after that task finishes.
      while (!isInterrupted()) {
        try {
          DocTask task = taskQueue.take();
          if (task == null) {
            continue;
          }
          // Unknown type codes are dropped without effect.
          switch (task.type) {
            case 1:
              applyDocAdd(task.addModel);
              break;
            case 2:
              applyDocDelete(task.delModel);
              break;
            case 3:
              applyDocAll(task.allModel);
              break;
            case 4:
              applyPageChange(task.pageChangeModel);
              break;
            case 5:
              applyDocUpdate(task.updateModel);
              break;
            default:
              break;
          }
        } catch (InterruptedException e) {
          break;
        }
      }
    }

    /**
     * Appends one entry per page after the existing entries. page is the position in the whole
     * list and index is the page within the document. For example, with 3 entries already present,
     * a two-page document adds page 3 and index 0, then page 4 and index 1.
     */
    private void applyDocAdd(LPResRoomDocAddModel model) {
      // The ArrayList copy is shallow: the entry objects are shared, but the published list itself
      // is not mutated.
      List<LPDocListViewModel.DocModel> docList = new ArrayList<>(docListSubject.getParameter());
      if (model.doc.pageInfoModel == null) {
        if (model.doc.pageList == null || model.doc.pageList.length <= 0) {
          // A document with neither page info nor pages adds nothing and publishes nothing.
          return;
        }
        for (int i = 0; i < model.doc.pageList.length; i++) {
          LPDocListViewModel.DocModel m = new LPDocListViewModel.DocModel();
          m.docId = model.doc.id;
          m.number = model.doc.number;
          m.name = model.doc.name;
          m.page = docList.size();
          m.index = i;
          m.height = model.doc.pageList[i].height;
          m.width = model.doc.pageList[i].width;
          m.pptUrl = model.doc.pptUrl;
          m.docExtraModel = model.doc.extraModel;
          m.ext = model.doc.ext;
          m.url = model.doc.pageList[i].url;
          docList.add(m);
        }
      } else if (model.doc.pageInfoModel.isDoc) {
        for (int i = 0; i < model.doc.pageInfoModel.totalPages; i++) {
          LPDocListViewModel.DocModel m = new LPDocListViewModel.DocModel();
          m.docId = model.doc.id;
          m.number = model.doc.number;
          m.page = docList.size();
          m.index = i;
          m.name = model.doc.name;
          m.width = model.doc.pageInfoModel.width;
          m.height = model.doc.pageInfoModel.height;
          m.pptUrl = model.doc.pptUrl;
          m.docExtraModel = model.doc.extraModel;
          m.ext = model.doc.ext;
          // Page URLs are 1-based. With urlPrefix "p", loop index 0 yields "p_1.png".
          m.url = model.doc.pageInfoModel.urlPrefix + "_" + (i + 1) + ".png";
          docList.add(m);
        }
      } else {
        // Page info that is not a multi-page document becomes a single entry with index 0 that
        // uses the page info's own url.
        LPDocListViewModel.DocModel m = new LPDocListViewModel.DocModel();
        m.docId = model.doc.id;
        m.page = docList.size();
        m.index = 0;
        m.name = model.doc.name;
        m.number = model.doc.number;
        m.pptUrl = model.doc.pptUrl;
        m.ext = model.doc.ext;
        m.url = model.doc.pageInfoModel.url;
        m.width = model.doc.pageInfoModel.width;
        m.height = model.doc.pageInfoModel.height;
        m.docExtraModel = model.doc.extraModel;
        docList.add(m);
      }
      docListSubject.setParameter(docList);
    }

    private void applyDocDelete(LPResRoomDocDelModel model) {
      List<LPDocListViewModel.DocModel> docModels = new ArrayList<>(docListSubject.getParameter());
      if (docModels.size() == 0) {
        return;
      }
      // The current entry is looked up by the published position. An out-of-range position counts
      // as deleted, so the page resets to 0.
      LPDocListViewModel.DocModel currentDocModel = pageSubject.getParameter() < docModels.size() ? docModels.get(pageSubject.getParameter()) : null;
      boolean isCurrentDocDelete = currentDocModel == null;
      Iterator<LPDocListViewModel.DocModel> iterator = docModels.iterator();
      while (iterator.hasNext()) {
        LPDocListViewModel.DocModel m = iterator.next();
        // The reference comparison makes sure the deleted entry is the exact current object, not
        // just another page of the same document.
        if (m == currentDocModel && m.docId.equals(model.docId)) {
          isCurrentDocDelete = true;
        }
        if (m.docId.equals(model.docId)) {
          iterator.remove();
        }
      }
      if (isCurrentDocDelete) {
        // The page position is published before the new list, so page observers briefly see the
        // old list.
        pageSubject.setParameter(0);
      } else {
        // indexOf after removal gives the current entry's new position. For example, in [A0, A1,
        // B0] with current position 2, deleting A leaves [B0] and position 0.
        pageSubject.setParameter(docModels.indexOf(currentDocModel));
      }
      // Renumbering changes the shared entry objects, and the old list's entries also see the new
      // page values.
      for (int i = 0; i < docModels.size(); i++) {
        docModels.get(i).page = i;
      }
      docListSubject.setParameter(docModels);
    }

    private void applyDocAll(LPResRoomDocAllModel allModel) {
      List<LPDocListViewModel.DocModel> docList = new ArrayList<>(docListSubject.getParameter());
      // Every doc_all message replaces the whole list instead of merging into it.
      docList.clear();
      // If the message or its document list is null, neither the list nor the page is published.
      if (allModel != null && allModel.docList != null) {
        int index = 0;
        for (int i = 0; i < allModel.docList.size(); i++) {
          LPDocumentModel doc = allModel.docList.get(i);
          if (doc.pageInfoModel == null) {
            // A document with no page info and no page list gets no entries.
            if (doc.pageList == null) {
              continue;
            }
            for (int j = 0; j < doc.pageList.length; j++) {
              LPDocListViewModel.DocModel m = new LPDocListViewModel.DocModel();
              m.docId = doc.id;
              m.number = doc.number;
              m.name = doc.name;
              m.page = docList.size();
              m.index = j;
              m.height = doc.pageList[j].height;
              m.width = doc.pageList[j].width;
              m.pptUrl = doc.pptUrl;
              m.docExtraModel = doc.extraModel;
              m.ext = doc.ext;
              m.url = doc.pageList[j].url;
              // The page position is published only when an entry matches the message's docId and
              // page. Otherwise the previous position is kept even if it no longer fits the new
              // list.
              if (m.docId.equals(allModel.docId) && m.index == allModel.page) {
                pageSubject.setParameter(index);
              }
              docList.add(m);
              index++;
            }
          } else if (doc.pageInfoModel.isDoc) {
            for (int j = 0; j < doc.pageInfoModel.totalPages; j++) {
              LPDocListViewModel.DocModel m = new LPDocListViewModel.DocModel();
              m.docId = doc.id;
              m.page = docList.size();
              m.index = j;
              m.name = doc.name;
              m.number = doc.number;
              m.width = doc.pageInfoModel.width;
              m.height = doc.pageInfoModel.height;
              m.pptUrl = doc.pptUrl;
              m.ext = doc.ext;
              m.docExtraModel = doc.extraModel;
              m.url = doc.pageInfoModel.urlPrefix + "_" + (j + 1) + ".png";
              if (m.docId.equals(allModel.docId) && m.index == allModel.page) {
                pageSubject.setParameter(index);
              }
              docList.add(m);
              index++;
            }
          } else {
            LPDocListViewModel.DocModel m = new LPDocListViewModel.DocModel();
            m.docId = doc.id;
            m.page = docList.size();
            m.index = 0;
            m.name = doc.name;
            m.number = doc.number;
            m.url = doc.pageInfoModel.url;
            m.width = doc.pageInfoModel.width;
            m.height = doc.pageInfoModel.height;
            m.pptUrl = doc.pptUrl;
            m.ext = doc.ext;
            m.docExtraModel = doc.extraModel;
            if (m.docId.equals(allModel.docId) && m.index == allModel.page) {
              pageSubject.setParameter(index);
            }
            docList.add(m);
            index++;
          }
        }
        // The rebuilt list is published after any page update made during the loop.
        docListSubject.setParameter(docList);
      }
    }

    private void applyDocUpdate(LPResRoomDocUpdateModel model) {
      // Works on the published list in place, without copying it. Every page of a document shares
      // the same extra-model object, so updating the first match updates all of that document's
      // pages.
      List<LPDocListViewModel.DocModel> docModels = docListSubject.getParameter();
      for (int i = 0; i < docModels.size(); i++) {
        LPDocListViewModel.DocModel m = docModels.get(i);
        if (model.docId.equals(m.docId)) {
          if (m.docExtraModel != null && model.docUpdateExtraModel != null) {
            m.docExtraModel.page = model.docUpdateExtraModel.page;
            m.docExtraModel.step = model.docUpdateExtraModel.step;
            m.docExtraModel.scrollTop = model.docUpdateExtraModel.scrollTop;
          }
          // The first page entry of the matching document becomes the current document, even when
          // neither side has extra data.
          currentDocSubject.setParameter(m);
          break;
        }
      }
    }


    /**
     * Turns a document-relative page into a list position. For example, in [A0, A1, B0, B1],
     * document B page 1 gives position 3. If nothing matches, the position stays unchanged.
     */
    private void applyPageChange(LPResRoomPageChangeModel model) {
      List<LPDocListViewModel.DocModel> docModels = docListSubject.getParameter();
      for (int i = 0; i < docModels.size(); i++) {
        LPDocListViewModel.DocModel m = docModels.get(i);
        if (model.docId.equals(m.docId) && model.page == m.index) {
          pageSubject.setParameter(i);
          break;
        }
      }
    }

  }

}
