/*
 * Routes incoming whiteboard shape events (add, full replace, append, delete, clear) to the
 * registered page views, and forwards view settings to all of them. In multiple-page mode, an
 * event goes to the page whose doc id and page number match, found by indexOfPage. In single-page
 * mode, only the first page is used and events for any other doc or page are dropped. Pages with
 * zero current width receive the raw shape models, while laid-out pages get shapes converted by
 * ShapeModelConverter using their size and offsets. A per-page count of long polylines, shared by
 * the add, append and clear paths, decides when drawing by path is switched off.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.shapes.ShapeModelConverter;
import com.baijiayun.livecore.ppt.whiteboard.shape.PolylineShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PageShapeDispatcher manages the dispatch of shape data across multiple single/multiple page shape view
 */
public class PageShapeDispatcher implements ShapeVM.LPShapeReceiverListener {

    /**
     * Page the latest shape event was routed to; in single-page mode it is set before the doc and
     * page check, so it points at the first page even when that event is then dropped.
     */
    private PageView currentPage;
    /**
     * When true, only pages.get(0) receives shape events, and the shape-type, edit-mode and flip
     * setters do nothing.
     */
    private boolean singlePageMode = false;
    // map used to save every page's count of long polylines
    private Map<String, Integer> drawCountByPage = new HashMap<>();

    public PageShapeDispatcher() {
    }

    /**
     * Registered pages in insertion order; indexOfPage returns positions into this list.
     */
    private List<PageView> pages = new ArrayList<>();

    public void addPage(PageView pageView) {
        pages.add(pageView);
    }

    public void removePage(PageView pageView) {
        pages.remove(pageView);

        // The key is the doc id concatenated with the page number, the same form used when
        // counting, e.g. doc id "a" and page 3 give "a3"; removing it restarts that page's
        // polyline count.
        String key = pageView.getDocId() + pageView.getPage();
        if (drawCountByPage.containsKey(key)) {
            drawCountByPage.remove(key);
        }
    }

    /**
     * Only the list is emptied; counts in drawCountByPage are kept until removePage, a clear event
     * or onDestroy.
     */
    public void clearPages() {
        pages.clear();
    }

    public void setSinglePageMode(boolean singlePageMode) {
        this.singlePageMode = singlePageMode;
    }

    @Override
    public void onShapeAdd(LPResRoomShapeSingleModel resModel) {
        if (pages.isEmpty())
            return;
        //multiple mode
        if (!singlePageMode) {
            int index = indexOfPage(resModel.docId, resModel.page);
            //the page is not exist
            if (index < 0) return;
            currentPage = pages.get(index);
        } else {
            currentPage = pages.get(0);

            // Single-page mode drops events whose doc id is null or whose doc id or page differs
            // from the first page's.
            if (resModel.docId == null ||
                    !resModel.docId.equals(currentPage.getDocId()) ||
                    resModel.page != currentPage.getPage())
                return;
        }
        // A width of zero means the page has no size yet, so the raw model is stored, because
        // conversion needs the current width, height and offsets; no polyline count is kept on
        // this path.
        if (currentPage.getCurrentWidth() == 0) {
            currentPage.addShapeModel(resModel.shape);
        } else {
            Shape shape = ShapeModelConverter.toShape(resModel.shape,
                    currentPage.getCurrentWidth(), currentPage.getCurrentHeight(), currentPage.getOffsetWidth(), currentPage.getOffsetHeight());
            String key = resModel.docId + String.valueOf(resModel.page);
            // Only polylines with more than 7 points are counted. The first one on a page just
            // records 1 and leaves draw-by-path as it is; the 2nd to 20th turn it on, and from the
            // 21st onward both the shape and the whole page stop drawing by path. The casts
            // require the page to be a WhiteboardView.
            if (shape instanceof PolylineShape
                    && shape.getPoints().size() > 7) {

                if (drawCountByPage.containsKey(key)) {
                    drawCountByPage.put(key, drawCountByPage.get(key) + 1);
                    //stop drawing by path once the page has many long polylines
                    if (drawCountByPage.get(key) > 20) {
                        ((PolylineShape) shape).setDrawByPath(false);
                        ((WhiteboardView)currentPage).setDrawByPath(false);
                    } else {
                        ((PolylineShape) shape).setDrawByPath(true);
                        ((WhiteboardView)currentPage).setDrawByPath(true);
                    }
                } else {
                    drawCountByPage.put(key, 1);
                }
            }
            // Conversion can yield null; such a model is skipped, and since instanceof is false
            // for null it was never counted either.
            if (shape != null) {
                currentPage.addShape(shape);
            }
        }
    }

    @Override
    public void onShapeAll(LPResRoomShapeMultipleModel resModel) {

        if (pages.isEmpty())
            return;
        //multiple mode
        if (!singlePageMode) {
            int index = indexOfPage(resModel.docId, resModel.page);
            //the page is not exist
            if (index < 0) return;
            currentPage = pages.get(index);
        } else {
            currentPage = pages.get(0);
            if (resModel.docId == null ||
                    !resModel.docId.equals(currentPage.getDocId()) ||
                    resModel.page != currentPage.getPage())
                return;
        }
        // Replaces the page's content; unlike add and append, this path leaves the polyline counts
        // untouched.
        if (currentPage.getCurrentWidth() == 0) {
            currentPage.setShapeModels(resModel.shapeList);
        } else {
            List<Shape> shapes = new ArrayList<>();
            Shape shape = null;
            // Models that convert to null are left out, so the page may receive fewer shapes than
            // the model list holds, or an empty list.
            for (LPShapeModel shapeModel : resModel.shapeList) {
                shape = ShapeModelConverter.toShape(shapeModel, currentPage.getCurrentWidth(), currentPage.getCurrentHeight(), currentPage.getOffsetWidth(), currentPage.getOffsetHeight());
                if (shape != null) {
                    shapes.add(shape);
                }
            }
            currentPage.setShapes(shapes);
        }
    }

    @Override
    public void onShapeDelAll(LPResRoomShapeDelModel resModel) {
        if (pages.isEmpty())
            return;
        //multiple mode
        if (!singlePageMode) {
            // Pages with an empty doc id never match; only the first matching page is cleared and
            // its polyline count reset.
            for (PageView page : pages) {
                if (!TextUtils.isEmpty(page.getDocId())
                        && page.getDocId().equals(resModel.docId)
                        && page.getPage() == resModel.page) {
                    drawCountByPage.remove(resModel.docId + resModel.page);
                    page.clearShapes();
                    break;
                }
            }
        } else {
            currentPage = pages.get(0);
            if (resModel.docId == null ||
                    !resModel.docId.equals(currentPage.getDocId()) ||
                    resModel.page != currentPage.getPage())
                return;
            String key = resModel.docId + resModel.page;
            if (drawCountByPage.containsKey(key)) {
                drawCountByPage.remove(key);
            }
            currentPage.clearShapes();
        }
    }

    /**
     * Delete multiple or single shape of page
     */
    private void deleteShapesByIds(PageView page, String shapeId) {
        // Contains specific shapeId ,like "123,456,789"
        if (shapeId.contains(",")) {

            // A list such as "123,,456" splits into "123", "" and "456"; the empty token is
            // skipped, so two deletes run, and trailing empty tokens are dropped by split.
            String[] shapeIds = shapeId.split(",");
            // Delete shapes one by one
            for (String id : shapeIds) {
                if (!TextUtils.isEmpty(id)) {
                    page.deleteShapeById(id);
                }
            }
        } else {
            // Delete single shape
            page.deleteShapeById(shapeId);
        }
    }

    @Override
    public void onShapeDel(LPResRoomShapeDelModel resModel) {
        if (pages.isEmpty())
            return;
        //multiple mode
        if (!singlePageMode) {
            // The match needs a non-empty page doc id equal to the event's and the same page
            // number; there is no negative-page check here as there is in indexOfPage.
            for (PageView page : pages) {
                if (!TextUtils.isEmpty(page.getDocId())
                        && page.getDocId().equals(resModel.docId)
                        && page.getPage() == resModel.page) {
                    // Deleting shapes leaves the page's polyline count unchanged.
                    deleteShapesByIds(page, resModel.shapeId);
                    break;
                }
            }
        } else {
            currentPage = pages.get(0);
            if (resModel.docId == null ||
                    !resModel.docId.equals(currentPage.getDocId()) ||
                    resModel.page != currentPage.getPage())
                return;
            deleteShapesByIds(currentPage, resModel.shapeId);
        }
    }

    @Override
    public void onShapeAppend(LPResRoomShapeMultipleModel resModel) {
        if (pages.isEmpty())
            return;
        //Received empty shapes list
        if (!singlePageMode && resModel.shapeList.isEmpty())
            return;
        //multiple mode
        if (!singlePageMode) {
            int index = indexOfPage(resModel.docId, resModel.page);
            //the page is not exist
            if (index < 0) return;
            currentPage = pages.get(index);
        } else {
            currentPage = pages.get(0);
            if (resModel.docId == null ||
                    !resModel.docId.equals(currentPage.getDocId()) ||
                    resModel.page != currentPage.getPage())
                return;
        }
        List<Shape> shapes = new ArrayList<>();

        // Before layout, the models go through setShapeModels, the same call the full-replace path
        // uses, rather than an append call.
        if (currentPage.getCurrentWidth() == 0) {
            currentPage.setShapeModels(resModel.shapeList);
        } else {
            Shape shape = null;
            String key = resModel.docId + String.valueOf(resModel.page);

            for (LPShapeModel shapeModel : resModel.shapeList) {
                shape = ShapeModelConverter.toShape(shapeModel, currentPage.getCurrentWidth(), currentPage.getCurrentHeight(), currentPage.getOffsetWidth(), currentPage.getOffsetHeight());
                if (shape != null) {
                    shapes.add(shape);
                }
                // Same counting as onShapeAdd, advanced once per long polyline in the batch, e.g.
                // 25 appended to a fresh page give count 1, then 2 to 20 drawn by path, then 21 to
                // 25 not.
                if (shape instanceof PolylineShape
                        && shape.getPoints().size() > 7) {

                    if (drawCountByPage.containsKey(key)) {
                        drawCountByPage.put(key, drawCountByPage.get(key) + 1);
                        //stop drawing by path once the page has many long polylines
                        if (drawCountByPage.get(key) > 20) {
                            ((PolylineShape) shape).setDrawByPath(false);
                            ((WhiteboardView)currentPage).setDrawByPath(false);
                        } else {
                            ((PolylineShape) shape).setDrawByPath(true);
                            ((WhiteboardView)currentPage).setDrawByPath(true);
                        }
                    } else {
                        drawCountByPage.put(key, 1);
                    }
                }
            }
            // A laid-out page always gets this call, even when every model converted to null.
            currentPage.appendShapes(shapes);
        }
    }

    @Override
    public void onStateChanged(boolean value) {

    }

    // region page view methods
    public void setCustomShapeType(LPConstants.ShapeType type) {
        //single mode
        if (singlePageMode) {
            // In single-page mode the shape type, edit mode and flip setters are ignored, while
            // the other setters below still reach every page.
            return;
        }
        if (pages == null || pages.isEmpty())
            return;
        for (PageView page : pages) {
            page.setCustomShapeType(type);
        }
    }

    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        //single mode
        if (singlePageMode) {
            return;
        }
        if (pages == null || pages.isEmpty())
            return;
        for (PageView page : pages) {
            page.setPPTEditMode(mode);
        }
    }

    /**
     * Returns an empty string when no page matches, including for an empty doc id or a negative
     * index.
     */
    public String getSelectedShapeIds(String docId, int pageIndex) {
        int index = indexOfPage(docId, pageIndex);
        if (index >= 0 && pages.get(index) != null) {
            return pages.get(index).getSelectedShapeIds();
        }
        return "";
    }

    public void setFlipEnable(boolean flipEnable) {
        //single mode
        if (singlePageMode) {
            return;
        }
        if (pages == null || pages.isEmpty())
            return;
        //multiple mode
        for (PageView page : pages) {
            page.setFlipEnable(flipEnable);
        }
    }

    /**
     * Like the other WhiteboardView setters below, this casts each page, so every registered page
     * must be a WhiteboardView.
     */
    public void setPaintTextSize(int textSize) {
        if (pages.isEmpty()) {
            return;
        }
        for (PageView page : pages) {
            ((WhiteboardView) page).setPaintTextSize(textSize);
        }
    }

    public void setCustomShapeStrokeWidth(float strokeWidth) {
        if (pages.isEmpty()) {
            return;
        }
        for (PageView page : pages) {
            ((WhiteboardView) page).setCustomShapeStrokeWidth(strokeWidth);
        }
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        // A null show way is ignored rather than forwarded; the tap listeners below are handled
        // the same way.
        if (showWay == null || pages.isEmpty())
            return;
        for (PageView page : pages) {
            page.setPPTShowWay(showWay);
        }
    }

    public void setTouchAble(boolean touchAble) {
        if (pages.isEmpty())
            return;
        for (PageView page : pages) {
            page.setTouchAble(touchAble);
        }
    }

    public void setOnViewTapListener(OnViewTapListener tapListener) {
        if (tapListener == null || pages.isEmpty())
            return;
        for (PageView page : pages) {
            page.setOnViewTapListener(tapListener);
        }
    }

    public void setOnDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        if (doubleTapListener == null || pages.isEmpty())
            return;
        for (PageView page : pages) {
            page.setOnDoubleTapListener(doubleTapListener);
        }
    }

    public void setDoubleTapScaleEnable(boolean doubleTapScaleEnable) {
        if (pages.isEmpty())
            return;
        for (PageView page : pages) {
            page.setDoubleTapScaleEnable(doubleTapScaleEnable);
        }
    }

    public void setZoomable(boolean zoomable) {
        if (pages.isEmpty())
            return;
        for (PageView page : pages) {
            page.setZoomable(zoomable);
        }
    }

    public void setShapeStrokeWidth(float strokeWidth) {
        if (pages.isEmpty()) {
            return;
        }
        for (PageView page : pages) {
            ((WhiteboardView) page).setShapeStrokeWidth(strokeWidth);
        }
    }

    public void sendDrawTextConfirmed(String text) {
        if (pages.isEmpty()) {
            return;
        }
        for (PageView page : pages) {
            ((WhiteboardView) page).sendDrawTextConfirmed(text);
        }
    }

    public void cancelTextInput() {
        if (pages.isEmpty()) {
            return;
        }
        for (PageView page : pages) {
            ((WhiteboardView) page).cancelTextInput();
        }
    }

    public void setPaintColor(int color) {
        if (pages.isEmpty()) {
            return;
        }
        for (PageView page : pages) {
            ((WhiteboardView) page).setShapeColor(color);
        }
    }
    // endregion

    private int indexOfPage(String docId, int page) {
        // Returns the list position of the first page matching both doc id and page number, or -1
        // for an empty doc id, a negative page, no pages or no match.
        if (TextUtils.isEmpty(docId) || page < 0 || pages.isEmpty()) {
            return -1;
        }
        int index = 0;
        for (PageView page1 : pages) {
            if (docId.equals(page1.getDocId())
                    && page == page1.getPage()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public void onDestroy() {
        // currentPage is destroyed first, then each listed page; the list, the current-page
        // reference and all polyline counts are then reset.
        if (currentPage != null) {
            currentPage.destroy();
        }
        currentPage = null;
        if (pages != null && !pages.isEmpty()) {
            for (PageView page : pages) {
                page.destroy();
            }
            pages.clear();
        }
        drawCountByPage.clear();
    }
}
