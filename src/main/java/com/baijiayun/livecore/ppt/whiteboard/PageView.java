/*
 * Defines the page contract that PageShapeDispatcher drives: each page is identified by doc id and
 * page number, reports its size and offsets for shape conversion, holds shapes or raw models, and
 * accepts interaction settings.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.List;

/**
 * Interface: page view
 */
public interface PageView {

    void setFlipEnable(boolean flipEnable);

    void destroy();

    void setShapes(List<Shape> shapes);

    void setShapeModels(List<LPShapeModel> shapes);

    void addShape(Shape shape);

    void addShapeModel(LPShapeModel shapeModel);

    void appendShapes(List<Shape> shapes);

    void clearShapes();

    void deleteShapeById(String shapeId);

    void setCustomShapeType(LPConstants.ShapeType shapeType);

    /**
     * Zero tells the dispatcher the page has no size yet, so it passes raw models instead of
     * converted shapes.
     */
    int getCurrentWidth();

    int getCurrentHeight();

    String getDocId();

    int getPage();

    String getSelectedShapeIds();

    void setPPTEditMode(LPConstants.PPTEditMode ppteditMode);

    void setPPTShowWay(LPConstants.LPPPTShowWay PPTShowWay);

    void setTouchAble(boolean touchAble);

    /**
     * Used with the current width and height when converting models to shapes.
     */
    int getOffsetWidth();

    int getOffsetHeight();

    void setOnViewTapListener(OnViewTapListener tapListener);

    void setOnDoubleTapListener(OnDoubleTapListener listener);

    void setDoubleTapScaleEnable(boolean doubleTapScaleEnable);

    void setZoomable(boolean zoomable);

    interface OnPageSelectedListener {
        void onPageSelected(int page);
    }
}
