/*
 * Stand-in for the live SDK's PPT view: one WhiteboardView for each page of the room's documents,
 * the page that the room shows in front, and the page number in a corner. Its PageShapeDispatcher
 * hands the room's shapes to the pages; what a page draws goes to the room as LPShapeModels. Page
 * images load with Glide. Animated (H5) PPT, a renderer, is not rebuilt: every page is a still one.
 */
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.shapes.ShapeModelConverter;
import com.baijiayun.livecore.ppt.whiteboard.PageShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class PPTView extends FrameLayout implements WhiteboardView.ShapeSendListener {
    private final PageShapeDispatcher dispatcher = new PageShapeDispatcher();
    private final List<WhiteboardView> pages = new ArrayList<>();
    private final TextView pageLabel;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private LiveRoom liveRoom;
    private List<LPDocListViewModel.DocModel> docs = new ArrayList<>();
    private int currentIndex;
    private LPConstants.LPPPTShowWay showWay;
    private OnViewTapListener viewTapListener;
    private LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    private LPConstants.ShapeType shapeType;

    public PPTView(Context context) {
        super(context);
        pageLabel = new TextView(context);
        addView(pageLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void attachLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        liveRoom.getShapeVM().addShapeReceiverListener(dispatcher);
        LPDocListViewModel docListVM = liveRoom.getDocListVM();
        subscriptions.add(docListVM.getObservableOfDocListChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(this::initDocList));
        subscriptions.add(docListVM.getObservableOfDocPageIndex().observeOn(AndroidSchedulers.mainThread()).subscribe(this::updatePage));
    }

    private void initDocList(List<LPDocListViewModel.DocModel> docs) {
        for (WhiteboardView page : pages) {
            removeView(page);
            page.destroy();
        }
        pages.clear();
        dispatcher.clearPages();
        this.docs = docs;
        for (LPDocListViewModel.DocModel doc : docs) {
            WhiteboardView page = new WhiteboardView(getContext());
            page.setDocAndPage(doc.docId, doc.index);
            page.setCurrentIndex(doc.page);
            page.setShapeSendListener(this);
            if (TextUtils.isEmpty(doc.url)) {
                page.setShowPlaceholder(false);
            } else {
                load(page, doc.url);
            }
            addView(page, pages.size(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pages.add(page);
            dispatcher.addPage(page);
        }
        dispatcher.setPPTShowWay(showWay);
        dispatcher.setOnViewTapListener(viewTapListener);
        if (shapeType != null) {
            dispatcher.setCustomShapeType(shapeType);
        }
        dispatcher.setPPTEditMode(editMode);
        for (WhiteboardView page : pages) {
            sizePage(page);
            liveRoom.getShapeVM().requestPageAllShapes(page.getDocId(), page.getPage());
        }
        updatePage(currentIndex);
    }

    private void load(WhiteboardView page, String url) {
        page.setTarget(Glide.with(getContext().getApplicationContext()).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                page.setImageDrawable(resource);
                page.setShowPlaceholder(false);
                sizePage(page);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        }));
    }

    /** The page's size in its image's pixels (in the view's, for a page without an image), once known. */
    private void sizePage(WhiteboardView page) {
        Drawable image = page.getDrawable();
        int width = image == null ? getWidth() : image.getIntrinsicWidth();
        int height = image == null ? getHeight() : image.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            page.setCurrentWidth(width);
            page.setCurrentHeight(height);
            page.convertPendingModels(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (WhiteboardView page : pages) {
            sizePage(page);
        }
    }

    private void updatePage(int index) {
        currentIndex = index;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? VISIBLE : INVISIBLE);
        }
        pageLabel.setText((index + 1) + "/" + pages.size());
    }

    public void hidePageView() {
        pageLabel.setVisibility(GONE);
    }

    /** Every page here is a still one (no H5 renderer), so there is nothing to turn off. */
    public void setAnimPPTEnable(boolean enable) {
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        this.showWay = showWay;
        dispatcher.setPPTShowWay(showWay);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
        dispatcher.setOnViewTapListener(listener);
    }

    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        editMode = mode;
        dispatcher.setPPTEditMode(mode);
    }

    /** Takes a drawing tool (the pages go to ShapeMode). */
    public void setCustomShapeType(LPConstants.ShapeType type) {
        shapeType = type;
        editMode = LPConstants.PPTEditMode.ShapeMode;
        dispatcher.setCustomShapeType(type);
    }

    /** Puts the text typed for the box tapped on the page. */
    public void sendDrawTextConfirmed(String text) {
        dispatcher.sendDrawTextConfirmed(text);
    }

    /** Deletes the shapes selected on the page shown, in the room. */
    public void eraseShapes() {
        LPDocListViewModel.DocModel doc = docs.get(currentIndex);
        String ids = dispatcher.getSelectedShapeIds(doc.docId, doc.index);
        if (!TextUtils.isEmpty(ids)) {
            liveRoom.getShapeVM().sendShapeDel(doc.docId, doc.index, ids);
        }
    }

    /** Deletes every shape of the page shown, in the room. */
    public void eraseAllShapes() {
        LPDocListViewModel.DocModel doc = docs.get(currentIndex);
        liveRoom.getShapeVM().sendShapeDelAll(doc.docId, doc.index);
    }

    public void destroy() {
        subscriptions.dispose();
        if (liveRoom != null) {
            liveRoom.getShapeVM().removeShapeReceiverListener(dispatcher);
        }
        dispatcher.onDestroy();
    }

    @Override
    public void sendShape(Shape shape, int viewWidth, int viewHeight, int offsetWidth, int offsetHeight, int index, int page) {
        liveRoom.getShapeVM().sendShapeAdd(docs.get(index).docId, page,
                ShapeModelConverter.toModel(shape, viewWidth, viewHeight, offsetWidth, offsetHeight, 0));
    }

    @Override
    public void shapeUpdate(Shape shape, int viewWidth, int viewHeight, int offsetWidth, int offsetHeight, int index, int page) {
        shapeUpdate(Collections.singletonList(shape), viewWidth, viewHeight, offsetWidth, offsetHeight, index, page);
    }

    @Override
    public void shapeUpdate(List<Shape> shapes, int viewWidth, int viewHeight, int offsetWidth, int offsetHeight, int index, int page) {
        List<LPShapeModel> models = new ArrayList<>();
        for (Shape shape : shapes) {
            models.add(ShapeModelConverter.toModel(shape, viewWidth, viewHeight, offsetWidth, offsetHeight, 0));
        }
        liveRoom.getShapeVM().sendShapeUpdate(docs.get(index).docId, page, models);
    }

    /** Told when an image on the page is selected. */
    public interface OnBitmapShapeListener {
        void onBitmapSelected(Shape shape);
    }
}
