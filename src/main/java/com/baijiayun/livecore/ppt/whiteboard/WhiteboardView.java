/*
 * Shows a zoomable page image with vector shapes drawn over it, and turns touches into drawing,
 * selecting, text, pointer and swipe-paging actions. onTouchEvent routes each event by pptEditMode
 * and shapeType to a handler. Handlers build shapes in image coordinates through mapToImage or
 * clampToBounds and report new or changed shapes through ShapeSendListener. Remote shapes arrive
 * through addShape, setShapes and appendShapes, or wait as LPShapeModel entries in pendingModels
 * until convertPendingModels turns them into Shape objects. onDraw paints committed shapes, then
 * shapes in progress, then selection boxes, then the text box, and the placeholder last. For
 * animated PPT, the router callbacks set the animating lock, the current index, the paging flags
 * and the page size and offsets that clamping and every outgoing send depend on.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnScaleChangedListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.photoview.ZoomImageView;
import com.baijiayun.livecore.ppt.shapes.ShapeFactory;
import com.baijiayun.livecore.ppt.shapes.ShapeModelConverter;
import com.baijiayun.livecore.ppt.whiteboard.animppt.AnimPPTRequestListener;
import com.baijiayun.livecore.ppt.whiteboard.animppt.AnimPPTUtils;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTRouterCallbackListener;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTRouterListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.ImageShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.PointShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.PolylineShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.SelectionBoxShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectangleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements PageView for the page and shape API and LPAnimPPTRouterCallbackListener to receive
 * animated-page events. Zoom, pan and the image matrix come from ZoomImageView.
 */
public class WhiteboardView extends ZoomImageView implements LPAnimPPTRouterCallbackListener, PageView {


    private final String TAG = WhiteboardView.class.getCanonicalName();
    /**
     * The last applied show way; setPPTShowWay returns early when the same value is set again.
     */
    private LPConstants.LPPPTShowWay showWay; //PPT的展示方式
    private PPTView.OnBitmapShapeListener bitmapShapeListener;
    private OnDoubleTapListener onDoubleTapListener;
    private OnViewTapListener onViewTapListener;


    private Paint dashPaint;
    private Paint shapePaint;
    private String docId;
    private int page;
    private Bitmap placeholderBitmap;
    /**
     * Page content size in pixels, sent with every shape. For animated PPT it is set from dip
     * sizes in onAnimPageChangeFinish and onAnimPageSize; otherwise it comes through the public
     * setters.
     */
    private int currentWidth, currentHeight;
    /**
     * The last non-zero layout size from onLayout. It centres the animated page (offsets) and
     * bounds clampToBounds.
     */
    private int viewWidth, viewHeight;
    /**
     * When false, onTouchEvent returns false right after feeding the gesture detector, so taps are
     * still reported but nothing is drawn, selected or paged.
     */
    private boolean touchAble = true;
    private Paint customPaint;
    /**
     * Also forwarded to the attacher; onAnimPPTTouch consumes events without paging while it is
     * false.
     */
    private boolean flipEnable = true;//是否允许翻页
    /**
     * Makes getImageMatrix return the view's own transform instead of the image matrix, which
     * changes every coordinate mapping and every draw.
     */
    private boolean pcBlackboard = false;

    /**
     * Set by onAnimPageChangeStart and cleared by onAnimPageChangeFinish. While it is set, touches
     * on animated pages are swallowed and onAnimPageSize is ignored.
     */
    public AtomicBoolean animating = new AtomicBoolean(false); //动效PPT翻页锁
    /**
     * Public; within this class only destroy writes it, resetting it to -1.
     */
    public int pendingIndex = -1;
    /**
     * Stays -1 until the first finished animated page change. It is sent with every shape and used
     * when requesting a page's shapes.
     */
    private int currentIndex = -1; //当前加载页码


    private boolean isAnimPPT = false;//判断是否是动效PPT
    /**
     * While true, onDraw paints the placeholder centred over everything and non-animated touches
     * are swallowed. clearShapes turns it off.
     */
    private boolean showPlaceholder = true;

    private GestureDetector gestureDetector; //手势监听
    private WindowSizeListener windowSizeListener; //界面大小改变的监听
    private BoardTouchListener boardTouchListener; //黑板的touch监听
    private ShapeSendListener shapeSendListener; //shape改变的监听
    private AnimPPTRequestListener animPPTRequestListener; //动效PPT的请求监听
    public boolean canPrevStep, canPrevPage, canNextStep, canNextPage;//动效PPT翻页状态
    private LPAnimPPTRouterListener animPPTRouterListener; //动效PPT的路由监听
    private PageView.OnPageSelectedListener onPageSelectedListener; //页面选中的监听

    /**
     * Drawn in list order, so later entries paint over earlier ones, and hitShapes scans from the
     * end to find the top-most one. During a drag-select, the temporary selection rectangle sits
     * at the end of this list.
     */
    private ArrayList<Shape> shapes = new ArrayList<>(); //线上shapes
    /**
     * A concurrent queue, so models may be added from any thread. They become shapes only when
     * convertPendingModels runs with a page size.
     */
    private ConcurrentLinkedQueue<LPShapeModel> pendingModels = new ConcurrentLinkedQueue<>();//待处理的shapeModels

    /**
     * Selects the ShapeMode handler in onTouchEvent.
     */
    private LPConstants.ShapeType shapeType = LPConstants.ShapeType.Doodle; //记录用户当前画图类型
    /**
     * A dashed rectangle previewing where the text will go; drawn only in ShapeMode with the Text
     * tool.
     */
    private Shape textShape;//文字输入框
    /**
     * Anchor in image coordinates; sendDrawTextConfirmed places the new text shape here.
     */
    private PointF textDownPoint;//文字的落点
    /**
     * The geometric shape being dragged out. It is not added to shapes here, and stays drawn until
     * addShape, setShapes, appendShapes, deleteShapeById or clearShapes resets it.
     */
    private Shape drawingShape; //非Doodle，handling
    /**
     * Created once and reused for every pointer gesture; it lives in screen coordinates and is
     * never put in shapes.
     */
    private Shape pointShape;//非Doodle，handling
    private Shape doodleShape;//Doodle，handling
    /**
     * The shape picked by tap. drawShapes skips it by id and drawSelectedShape paints it last, so
     * it stays on top while moved.
     */
    private Shape selectedShape; //记录选中距离最近的tag
    /**
     * Frame around selectedShape. It is a SelectionBoxShape with handles for most shapes, but a
     * plain dashed rectangle for text, which has no handles.
     */
    private Shape selectedBox;

    /**
     * Box around a group built by drag-select; its handles drive resizeSelection and its area
     * decides whether a down starts a group drag.
     */
    private SelectionBoxShape selectionBox; //选中边框
    /**
     * Union of the selected shapes' bounds in image coordinates; null means it is rebuilt from the
     * next union.
     */
    private RectF selectionBounds; //选择元素的范围
    /**
     * Group selection from the rubber band. It is kept in step with selectionFrames index by
     * index.
     */
    private List<Shape> selectedShapes = new ArrayList<>();//记录选中所有的 tag
    /**
     * Records which branch handled the last select-mode down: 3 for a handle, 5 for a single
     * shape, 6 for the existing group, 7 for a new rubber band.
     */
    private int lastSelectAction = -1;
    /**
     * One dashed frame per selected shape, at the same index as that shape in selectedShapes;
     * resizeSelection updates frame i from shape i.
     */
    private List<Shape> selectionFrames = new ArrayList<>();//选中后多个tags形成的选择框
    /**
     * Armed on a down that hits the group; dragSelection moves the group only while it is true.
     */
    private boolean dragging; //是否正在拖动选中元素

    private static final int INVALID_POINTER_ID = -1;
    /**
     * The pointer id that started the current doodle; moves from any other pointer are ignored.
     */
    private int mActivePointerId = INVALID_POINTER_ID; //画笔笔迹ID

    /**
     * Cleared through Glide in destroy, so the image request tied to this view is released.
     */
    private Target glideTarget;//黑板ppt图片资源

    /**
     * Initial width for both the shape and custom paints.
     */
    private float defaultStrokeWidth = 2.0F; //默认线条宽度

    /**
     * Given in dp and converted with dip2px both for the text size and for the text preview box.
     */
    private int paintTextSize = 12; //字体大小
    /**
     * Applied to each doodle polyline on down and again on every move, so a change takes effect
     * mid-stroke.
     */
    private boolean drawByPath = true; //画图模式
    private LPConstants.PPTEditMode pptEditMode = LPConstants.PPTEditMode.Normal; //PPT编辑模式

    /**
     * Kept apart from shapeType so that switching to Text or Point and back keeps the last
     * geometric tool; onShapeTouch always draws with this type.
     */
    private LPConstants.ShapeType drawShapeType = LPConstants.ShapeType.StraightLine; //记录用户最近选择的可绘制图形类型

    /**
     * Written by setMaxPage and onAnimMaxPageChanged.
     */
    private int maxPage; //动效PPT最大页数

    /**
     * Margins that centre the animated page inside the view, computed as (view − page) / 2. They
     * are reported only when isAnimPPT, but convertPendingModels passes them unchanged.
     */
    private int offsetY = 0;
    private int offsetX = 0;

    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and initPaints must run before any setter touches shapePaint or
     * customPaint.
     */
    @TargetApi(21)
    public WhiteboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }


    /**
     * The Glide target that loads the page image; kept so destroy can clear it.
     */
    public Target getTarget() {
        return glideTarget;
    }

    public void setTarget(Target glideTarget) {
        this.glideTarget = glideTarget;
    }


    /**
     * Tells the animated router about the new size, then updates double-tap and animated shapes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isAnimPPT && animPPTRouterListener != null) {
            animPPTRouterListener.sizeChange();
        }
        // Counts as growth only from a non-zero old size that did not shrink in either dimension.
        // Example: 800×450 → 1080×608 re-enables double tap; the first layout from 0×0 does not.
        if (oldh <= h && oldw <= w && oldh > 0 && oldw > 0) {
            //放大界面
            super.setDoubleTapEnable(true);
            if (windowSizeListener != null) {
                windowSizeListener.onDoubleTapEnableChange(true);
            }
        }
        // Any change in either dimension, including a shrink, empties the animated page's shapes
        // and selection.
        if (isAnimPPT && !shapes.isEmpty() && (Math.abs(w - oldw) > 0 || Math.abs(h - oldh) > 0)) {
            //界面大小发生改变时，清除动效PPT的shapes
            clearShapes();
        }
    }

    /**
     * Stores the size only when both sides are positive, so a collapsed layout never zeroes the
     * values that clamping and offset centring use.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int h = b - t;
        int w = r - l;
        if (w > 0 && h > 0) {
            viewHeight = h;
            viewWidth = w;
        }
    }


    /**
     * Invalidates so the placeholder appears or disappears on the next frame.
     */
    public void setShowPlaceholder(boolean showPlaceholder) {
        if (showPlaceholder) {
            this.showPlaceholder = true;
        } else {
            this.showPlaceholder = false;
        }
        invalidate();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // Initialize the shape Paint object
        shapePaint = new Paint();
        shapePaint.setDither(true);
        shapePaint.setColor(Color.RED);
        // Goes through setShapeStrokeWidth, which sets only shapePaint's width.
        setShapeStrokeWidth(defaultStrokeWidth);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setAntiAlias(true);
        shapePaint.setAlpha(255);

        // Copied for each geometric shape at touch down in onShapeTouch, so colour or width
        // changes affect only shapes started later. Unlike shapePaint, it does not enable
        // anti-aliasing.
        customPaint = new Paint();
        customPaint.setDither(true);
        customPaint.setColor(Color.RED);
        customPaint.setStrokeWidth(defaultStrokeWidth);
        customPaint.setStyle(Paint.Style.STROKE);
        customPaint.setAlpha(255);

        // A 1 px grey stroke, 5 px on and 5 px off, used for selection frames and boxes.
        dashPaint = new Paint();
        dashPaint.setDither(true);
        dashPaint.setColor(Color.GRAY);
        dashPaint.setStrokeWidth(1);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAlpha(255);


        // Decoded once here and drawn centred by onDraw while showPlaceholder is set.
        placeholderBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.live_bg_ppt_place_holder);

        // The base listener is empty; only the double-tap listener below reacts. onTouchEvent
        // feeds this detector every event before any other check.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Passes the root view rather than this view, together with the tap position in
                // this view's coordinates.
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(WhiteboardView.this.getRootView(), e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleTapListener != null) {
                    onDoubleTapListener.onDoubleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Consuming every event of the double-tap sequence keeps the detector tracking it
                // through to onDoubleTap.
                return true;
            }
        });
    }

    /**
     * 设置画笔颜色
     */
    public void setShapeColor(final int color) {
        // Sets both paints. Geometric shapes copy customPaint at touch down, so shapes already
        // drawn keep their earlier colour.
        shapePaint.setColor(color);
        customPaint.setColor(color);
    }

    /**
     * Affects only geometric shapes; doodles take their width from shapePaint through
     * setShapeStrokeWidth.
     */
    public void setCustomShapeStrokeWidth(float width) {
        customPaint.setStrokeWidth(width);
    }

    /***
     * 设置编辑模式
     * @param editMode
     */
    @Override
    public void setPPTEditMode(LPConstants.PPTEditMode editMode) {
        // Only Normal takes the attacher out of edit mode; every other mode puts it into edit
        // mode.
        if (editMode == LPConstants.PPTEditMode.Normal) {
            getAttacher().setEditMode(false);
        } else {
            getAttacher().setEditMode(true);
        }

        // Leaving select mode clears the group box, its bounds and the frames. selectedShapes,
        // selectedShape and selectedBox are not cleared here.
        if (editMode != LPConstants.PPTEditMode.SelectMode) {
            clearSelection();
        }

        pptEditMode = editMode;
    }


    /**
     * Read by the doodle handlers on every down and move.
     */
    public void setDrawByPath(boolean drawByPath) {
        this.drawByPath = drawByPath;
    }

    /**
     * Takes effect for doodles, points and text created after the call, since those are created
     * with shapePaint.
     */
    public void setShapeStrokeWidth(final float width) {
        shapePaint.setStrokeWidth(width);
    }


    public void setShapeSendListener(ShapeSendListener shapeSendListener) {
        this.shapeSendListener = shapeSendListener;
    }

    public void setOnBoardTouchListener(BoardTouchListener boardTouchListener) {
        this.boardTouchListener = boardTouchListener;
    }

    public void setOnPageSelectedListener(PageView.OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    /**
     * Forwarded to ZoomImageView, which reports zoom changes.
     */
    public void setOnScaleChangedListener(OnScaleChangedListener onScaleChangedListener) {
        super.setOnScaleChangeListener(onScaleChangedListener);
    }

    /**
     * Notified when an ImageShape becomes the single selection, from a tap on it or on its
     * existing box.
     */
    public void setOnBitmapShapeListener(PPTView.OnBitmapShapeListener onBitmapShapeListener) {
        this.bitmapShapeListener = onBitmapShapeListener;
    }


    /**
     * 用户画图的点击事件
     *
     * @param event
     */
    private void onDoodleDown(final MotionEvent event) {
        final int actionId = event.getActionIndex();
        // ACTION_DOWN always has action index 0. The id, not the index, is kept because pointer
        // indices can shift as other fingers come and go.
        mActivePointerId = event.getPointerId(actionId);
        Log.d(TAG, "doodle onTouchEvent ....action=Down....pointId=" + mActivePointerId);
        // Start drawing a polyline.
        doodleShape = ShapeFactory.createShape(LPConstants.ShapeType.Doodle, shapePaint);
        // Apply the draw-by-path setting.
        ((PolylineShape) doodleShape).setDrawByPath(drawByPath);
        // A down outside the page that cannot be clamped (off a corner) leaves the stroke without
        // a start point, and onDoodleUp then discards it.
        final PointF p = clampToBounds(event.getX(actionId), event.getY(actionId));
        if (p != null) {
            doodleShape.setStartPoint(p);
        }
    }

    /**
     * 用户画图的移动事件
     *
     * @param event
     */
    private void onDoodleMove(final MotionEvent event) {
        // ACTION_MOVE reports action index 0, so this compares the first pointer's id with the
        // stroke's pointer.
        if (mActivePointerId != event.getPointerId(event.getActionIndex())) {
            return;
        }
        Log.d(TAG, "doodle onTouchEvent ....action=Move....pointId=" + mActivePointerId);
        final int actionIndex = event.findPointerIndex(mActivePointerId);
        // Guards against a move with no preceding down; such a stroke has no start point and is
        // dropped on up.
        if (doodleShape == null) {
            doodleShape = ShapeFactory.createShape(LPConstants.ShapeType.Doodle, shapePaint);
        }
        // Apply the draw-by-path setting.
        ((PolylineShape) doodleShape).setDrawByPath(drawByPath);
        final PointF p = clampToBounds(event.getX(actionIndex), event.getY(actionIndex));
        // Leaving the clampable area ends the stroke at once. onDoodleUp resets the pointer id, so
        // later moves of the same finger are ignored until the next down.
        if (p != null) {
            doodleShape.setEnd(p);
        } else {
            //如果超出黑板距离，及时抬起
            onDoodleUp(event);
        }
    }

    /**
     * 用户画图的抬起事件
     *
     * @param event
     */
    private void onDoodleUp(final MotionEvent event) {
        // A stroke without a start point is neither stored nor sent.
        if (this.doodleShape == null || this.doodleShape.getStartPoint() == null) {
            return;
        }
        Log.d(TAG, "doodle onTouchEvent ....action=Up ....pointId=" + mActivePointerId);
        // Add polyline shape.
        shapes.add(doodleShape);
        //发送数据
        if (shapeSendListener != null) {
            // The stroke is added locally before sending, with no id yet. addShape later attaches
            // the id when a shape with the same number arrives.
            shapeSendListener.sendShape(this.doodleShape, getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight(), getCurrentIndex(), getPage());
        }
        // return to the intermediate state.
        mActivePointerId = INVALID_POINTER_ID;
        doodleShape = null;
    }

    /**
     * 确认点是否在平面画图的范围内
     *
     * @param x
     * @param y
     * @return 返回新的点
     */
    private PointF clampToBounds(final float x, final float y) {
        // Animated pages work in view pixels: the page is the view minus offsetX and offsetY on
        // each side. A point outside on only one axis is pulled to that edge, and a corner returns
        // null. Example: view 1080 wide, offset 60, x = 30 with y inside gives x = 60.
        if (isAnimPPT) {
            if (x > getOffsetWidth() && x < viewWidth - getOffsetWidth() && y > getOffsetHeight() && y < viewHeight - getOffsetHeight()) {
                return new PointF(x, y);
            }
            if (x <= getOffsetWidth() && y > getOffsetHeight() && y < viewHeight - getOffsetHeight()) {//左 out
                return new PointF(getOffsetWidth(), y);
            }
            if (x >= viewWidth - getOffsetWidth() && y > getOffsetHeight() && y < viewHeight - getOffsetHeight()) {//右 out
                return new PointF(viewWidth - getOffsetWidth(), y);
            }
            if (x > getOffsetWidth() && x < viewWidth - getOffsetWidth() && y <= getOffsetHeight()) {//上 out
                return new PointF(x, getOffsetHeight());
            }
            if (x > getOffsetWidth() && x < viewWidth - getOffsetWidth() && y > viewHeight - getOffsetHeight()) {//下 out
                return new PointF(x, viewHeight - getOffsetHeight());
            }
            return null;
        }

        // Other pages map the point back through the image matrix into image units, then clamp
        // against the view size with the translation margin removed on both sides.
        Matrix matrix = getImageMatrix();
        float[] values = new float[10];
        matrix.getValues(values);
        // Indices 0, 4, 2 and 5 of Android's 3×3 matrix are scale X, scale Y, translate X and
        // translate Y; skew and perspective are ignored.
        float sx = values[0];
        float sy = values[4];
        float dx = values[2];
        float dy = values[5];

        // x0 = (x − dx) / sx. Example: sx = 2, dx = 40, x = 140 gives x0 = 50. With a width of
        // 1000 the limit is 1000/2 − 2·20 = 460, so 50 passes unchanged.
        float x0 = x / sx - dx / sx;
        float y0 = y / sy - dy / sy;
        if (x0 > 0 && x0 < (getWidth() / sx - 2 * (dx / sx)) && y0 > 0 && y0 < (getHeight() / sy - 2 * (dy / sy))) {
            return new PointF(x0, y0);
        }
        // The edge cases follow: a point outside on a single axis is snapped to 0 or to the limit
        // on that axis; outside on both axes falls through to null.
        if (x0 <= 0 && y0 > 0 && y0 < (getHeight() / sy - 2 * (dy / sy))) {//左 out
            return new PointF(0, y0);
        }
        if (x0 >= (getWidth() / sx - 2 * (dx / sx)) && y0 > 0 && y0 < (getHeight() / sy - 2 * (dy / sy))) {//右 out
            return new PointF(getWidth() / sx - 2 * (dx / sx), y0);
        }
        if (x0 > 0 && x0 < (getWidth() / sx - 2 * (dx / sx)) && y0 >= (getHeight() / sy - 2 * (dy / sy))) {//下 out
            return new PointF((x0), getHeight() / sy - 2 * (dy / sy));
        }
        if (x0 > 0 && x0 < (getWidth() / sx - 2 * (dx / sx)) && y0 <= 0) {
            return new PointF(x0, 0);
        }
        return null;
    }

    /**
     * 设置doc 和 页码
     *
     * @param docId
     * @param page
     */
    public void setDocAndPage(String docId, int page) {
        // The page is sent with every shape and reported by getPage.
        this.docId = docId;
        this.page = page;
    }

    /**
     * 获取doc id
     *
     * @return docId
     */
    @Override
    public String getDocId() {
        return docId;
    }

    /**
     * 获取页码
     *
     * @return page
     */
    @Override
    public int getPage() {
        return page;
    }

    /**
     * Converts every queued model with the given page size and the current offsets, appends the
     * non-null results in one batch, then clears the queue and redraws. An empty queue does
     * nothing, not even invalidate.
     */
    public void convertPendingModels(int width, int height) {
        if (pendingModels != null && !pendingModels.isEmpty()) {
            List<Shape> convertShapes = new ArrayList<>();
            for (LPShapeModel model : pendingModels) {
                // The offsets are the raw fields, not getOffsetWidth/Height. They stay 0 unless
                // the animated-page callbacks have set them.
                Shape shape = ShapeModelConverter.toShape(model, width, height, offsetX, offsetY);
                if (shape != null) {
                    convertShapes.add(shape);
                }
            }

            // Models that convert to null are skipped, and they are also lost when the queue is
            // cleared.
            shapes.addAll(convertShapes);

            pendingModels.clear();
            invalidate();
        }
    }


    /**
     * Draw order sets the stacking: committed shapes with the selected one last, the doodle in
     * progress, the point and geometric shape in progress, selection boxes and frames, the text
     * box, and finally the placeholder over all of them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShapes(canvas);
        drawDoodleShape(canvas);
        drawDragShape(canvas);
        drawSelectionFrames(canvas);
        drawTextShape(canvas);
        if (showPlaceholder) {
            // Centred with integer division; the placeholder is not scaled and ignores the image
            // matrix.
            canvas.drawBitmap(placeholderBitmap, (canvas.getWidth() - placeholderBitmap.getWidth()) / 2, (canvas.getHeight() - placeholderBitmap.getHeight()) / 2, null);
        }
    }

    /**
     * Clears only the group visuals. selectedShapes, selectedShape and selectedBox survive, so
     * callers clear those themselves.
     */
    private void clearSelection() {
        selectionBox = null;
        selectionBounds = null;
        selectionFrames.clear();
        invalidate();
    }

    /**
     * Each shape is drawn with the current image matrix, so shapes stored in image coordinates
     * follow zoom and pan.
     */
    private void drawShapes(Canvas canvas) {
        if (shapes == null) {
            return;
        }
        for (final Shape value : shapes) {
            // Skipped by id so that drawSelectedShape can paint it on top; shapes with a null id
            // are never skipped.
            if (value.id != null && selectedShape != null && value.id.equals(selectedShape.id)) {
                continue;
            }
            if (value.isValid()) {
                value.draw(canvas, getImageMatrix());
            }
        }
        // Drawn here rather than in onDraw, so the selected shape still sits below the stroke in
        // progress and the selection boxes.
        drawSelectedShape(canvas);
    }

    private void drawDoodleShape(Canvas canvas) {
        if (doodleShape == null) return;
        if (doodleShape.isValid()) {
            doodleShape.draw(canvas, getImageMatrix());
        }
    }

    private void drawSelectedShape(Canvas canvas) {
        //正在编辑的shape，最后绘制
        if (selectedShape == null) return;

        if (selectedShape.isValid()) {
            selectedShape.draw(canvas, getImageMatrix());
        }
    }

    private void drawSelectedBox(Canvas canvas) {
        if (selectedBox == null) return;

        if (selectedBox.isValid()) {
            selectedBox.draw(canvas, getImageMatrix());
        }
    }

    private void drawSelectionBox(Canvas canvas) {
        if (selectionBox == null) return;

        if (selectionBox.isValid()) {
            selectionBox.draw(canvas, getImageMatrix());
        }
    }

    /**
     * The pointer is painted before the geometric shape being dragged, so that shape covers it.
     */
    private void drawDragShape(Canvas canvas) {
        drawPointShape(canvas);
        if (drawingShape == null) return;

        if (drawingShape.isValid()) {
            drawingShape.draw(canvas, getImageMatrix());
        }
    }

    /**
     * The pointer is kept when the tool changes but is drawn only in ShapeMode with the Point
     * tool.
     */
    private void drawPointShape(Canvas canvas) {
        if (pointShape == null || pptEditMode != LPConstants.PPTEditMode.ShapeMode || shapeType != LPConstants.ShapeType.Point) {
            return;
        }

        if (pointShape.isValid()) {
            pointShape.draw(canvas, getImageMatrix());
        }
    }

    /**
     * The single-selection box is drawn, then the group box, then one frame per grouped shape;
     * null frames are skipped.
     */
    private void drawSelectionFrames(Canvas canvas) {
        drawSelectedBox(canvas);
        drawSelectionBox(canvas);

        if (selectionFrames == null || selectionFrames.isEmpty()) {
            return;
        }

        for (Shape shape : selectionFrames) {
            if (shape == null) continue;
            if (shape.isValid()) {
                shape.draw(canvas, getImageMatrix());
            }
        }
    }

    /**
     * Like the pointer, the text preview survives tool changes and is drawn only while the Text
     * tool is active.
     */
    private void drawTextShape(Canvas canvas) {
        if (textShape == null || pptEditMode != LPConstants.PPTEditMode.ShapeMode || shapeType != LPConstants.ShapeType.Text) {
            return;
        }
        if (textShape.isValid()) {
            textShape.draw(canvas, getImageMatrix());
        }
    }

    /**
     * With a single selection, returns its id and drops its box but keeps selectedShape. Otherwise
     * joins every grouped id with a trailing comma (for example "a,b,") and resets the group, or
     * returns an empty string when nothing is selected.
     */
    @Override
    public String getSelectedShapeIds() {
        if (selectedShape != null) {
            selectedBox = null;
            return selectedShape.id;
        } else {
            if (selectedShapes.isEmpty()) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (Shape shape : selectedShapes) {
                builder.append(shape.id).append(",");
            }
            selectedShapes.clear();
            selectionBounds = null;
            selectionBox = null;
            selectionFrames.clear();
            return builder.toString();
        }
    }

    /**
     * Replaces the page's shapes wholesale with the given list and drops any geometric shape in
     * progress.
     */
    @Override
    public void appendShapes(List<Shape> shapes) {
        drawingShape = null;
        this.shapes.clear(); //这里恢复的数据，所以清除当页的shapes
        this.shapes.addAll(shapes);
        invalidate();
    }

    /**
     * Matches the echo of a locally drawn shape by number: the first local shape with that number
     * and no id takes the incoming id instead of being duplicated. That path returns without
     * invalidate since nothing visible changed. Shapes with no number are ignored.
     */
    @Override
    public void addShape(Shape shape) {
        //如果没有number就是错误的shape
        if (shape.number == null) return;
        drawingShape = null;

        //检查如果已经存在 更新id
        for (Shape shape1 : shapes) {
            if (shape.number.equals(shape1.number) && TextUtils.isEmpty(shape1.id)) {
                shape1.id = shape.id;
                return;
            }
        }

        this.shapes.add(shape);
        invalidate();
    }

    /**
     * 设置shape
     *
     * @param shapes
     */
    @Override
    public void setShapes(List<Shape> shapes) {
        // Merges by id. A known id has the data copied into the existing object, so references
        // such as selectedShape stay valid, and unknown ids are appended. An empty list returns
        // before drawingShape is reset.
        if (shapes.isEmpty()) return;

        Map<String, Shape> map = new HashMap<>();
        for (Shape shape : this.shapes) {
            map.put(shape.id, shape);
        }

        for (Shape shape : shapes) {
            // When several local shapes share an id, including null, the map keeps only the last
            // one, so only that one is updated.
            if (map.containsKey(shape.id)) {
                //存在更新数据
                Shape tmp = map.get(shape.id);
                tmp.copyFrom(shape);
            } else {
                this.shapes.add(shape);
            }
        }
        drawingShape = null;
        invalidate();
    }

    @Override
    public void deleteShapeById(String shapeid) {
        // Removes only the first shape with a matching id and returns at once, so the for-each
        // loop never continues over the changed list. selectedShape is cleared whether or not
        // anything matched; selectedBox is dropped only when an image is deleted.
        if (TextUtils.isEmpty(shapeid)) return;

        drawingShape = null;
        selectedShape = null;

        for (Shape shape : shapes) {
            if (shape.id == null) {
                // shapes not yet acknowledged have no id; skip them
                continue;
            }
            if (shape.id.equals(shapeid)) {
                shapes.remove(shape);
                if (shape instanceof ImageShape) {
                    selectedBox = null;
                }
                invalidate();
                return;
            }
        }
    }

    /**
     * 添加shape
     *
     * @param model
     */
    @Override
    public void addShapeModel(final LPShapeModel model) {
        // Queues the model without drawing it; it appears only after convertPendingModels.
        if (pendingModels == null) return;
        pendingModels.add(model);
    }


    @Override
    public void setShapeModels(List<LPShapeModel> models) {
        // Adds every model in order. Like addShapeModel, nothing is drawn until
        // convertPendingModels.
        if (pendingModels == null) return;
        pendingModels.addAll(models);
    }

    /**
     * Empties shapes and every selection and hides the placeholder; clearSelection supplies the
     * invalidate. The doodle, text preview and pointer are left as they are.
     */
    @Override
    public void clearShapes() {
        this.shapes.clear();
        selectedShape = null;

        drawingShape = null;

        selectedShapes.clear();

        showPlaceholder = false;
        clearSelection();
    }

    /**
     * Used for non-animated pages; animated pages overwrite the size from their page-change and
     * size callbacks.
     */
    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    public void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    @Override
    public int getCurrentWidth() {
        return currentWidth;
    }

    @Override
    public int getCurrentHeight() {
        return currentHeight;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    /**
     * Kept locally for swipe paging and forwarded so the attacher applies the same rule.
     */
    @Override
    public void setFlipEnable(boolean enable) {
        this.flipEnable = enable;
        getAttacher().setFlipEnable(enable);
    }

    /**
     * SHOW_COVERED stretches the image with FIT_XY and SHOW_FULL_SCREEN fits it inside with
     * FIT_CENTER. Any other value is stored but changes no scale type.
     */
    @Override
    public void setPPTShowWay(final LPConstants.LPPPTShowWay showWay) {
        if (showWay == null || this.showWay == showWay) {
            return;
        }
        this.showWay = showWay;
        if (this.showWay == LPConstants.LPPPTShowWay.SHOW_COVERED) {
            getAttacher().setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (this.showWay == LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN) {
            getAttacher().setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Zero for non-animated pages, whose coordinates are already in image space.
     */
    @Override
    public int getOffsetWidth() {
        if (!isAnimPPT) {
            return 0;
        }
        return offsetX;
    }

    @Override
    public int getOffsetHeight() {
        if (!isAnimPPT) {
            return 0;
        }
        return offsetY;
    }


    /**
     * Sent with every shape; it follows the animated router through onAnimPageChangeFinish.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setLPAnimRouterListener(LPAnimPPTRouterListener animPPTRouterListener) {
        this.animPPTRouterListener = animPPTRouterListener;
    }

    public void setLpAnimPPTRequestListener(AnimPPTRequestListener animPPTRequestListener) {
        this.animPPTRequestListener = animPPTRequestListener;
    }

    /**
     * Switches clamping, offset reporting, touch routing and the size-change handling between
     * animated and normal pages.
     */
    public void setAnimPPT(boolean animPPT) {
        isAnimPPT = animPPT;
    }

    /**
     * Read through isTouchable at the start of each touch event.
     */
    @Override
    public void setTouchAble(final boolean touchAble) {
        this.touchAble = touchAble;
    }

    /**
     * Stored for this view's own detector callback and also handed to the attacher.
     */
    @Override
    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
        getAttacher().setOnDoubleTapListener(onDoubleTapListener);
    }

    @Override
    public void setDoubleTapScaleEnable(boolean enable) {
        getAttacher().setDoubleTapScaleEnable(enable);
    }

    /**
     * Read by getImageMatrix on every call, so it takes effect on the next draw or touch.
     */
    public void setPCBlackboard(boolean pcBlackboard) {
        this.pcBlackboard = pcBlackboard;
    }

    /**
     * Always switches to ShapeMode, even with a null type, which keeps the previous tool. Unlike
     * setPPTEditMode, it neither changes the attacher's edit mode nor clears the selection.
     */
    @Override
    public void setCustomShapeType(LPConstants.ShapeType shapeType) {
        if (shapeType != null) {
            this.shapeType = shapeType;
            if (isDrawableShape(shapeType)) {
                drawShapeType = shapeType;
            }
        }
        pptEditMode = LPConstants.PPTEditMode.ShapeMode;
    }


    /**
     * 发送确认过的文字
     */
    public void sendDrawTextConfirmed(String confirmed) {
        // Acts only after a text tap in ShapeMode has set the anchor, and only for non-empty text.
        // The text shape is sent but not added to shapes here. Its size is paintTextSize in dp,
        // for example 12 dp converted with dip2px.
        if (pptEditMode == LPConstants.PPTEditMode.ShapeMode && shapeType == LPConstants.ShapeType.Text && textDownPoint != null && !TextUtils.isEmpty(confirmed)) {

            //发送数据
            Shape text = ShapeFactory.createShape(LPConstants.ShapeType.Text, shapePaint);
            text.setStartPoint(textDownPoint);
            ((TextShape) text).setTextSize(DisplayUtils.dip2px(getContext(), paintTextSize));
            ((TextShape) text).setText(confirmed);
            ((TextShape) text).setBold(ShapeFactory.textBold);
            ((TextShape) text).setItalic(ShapeFactory.textItalic);

            if (shapeSendListener != null) {
                shapeSendListener.sendShape(text, getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight(), getCurrentIndex(), getPage());
            }

            // Clears the anchor and preview, so a second confirm needs another tap.
            textDownPoint = null;
            textShape = null;
        }


    }


    /**
     * Registered both with the parent and locally; the local copy is called from this view's own
     * single-tap detector.
     */
    @Override
    public void setOnViewTapListener(final OnViewTapListener onViewTapListener) {
        super.setOnViewTapListener(onViewTapListener);
        this.onViewTapListener = onViewTapListener;
    }

    public void setOnWindowSizeListener(WindowSizeListener windowSizeListener) {
        this.windowSizeListener = windowSizeListener;
    }

    public boolean isTouchable() {
        return touchAble;
    }

    /**
     * The gesture detector sees every event first, so taps are reported even when touch is off, a
     * page is animating or the placeholder is up. After the guards, Normal mode pans and zooms
     * through super or swipes animated pages, SelectMode selects, and ShapeMode dispatches by
     * tool.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        // Returning true for the ignored cases below keeps this view receiving the rest of the
        // gesture while doing nothing with it.
        if (!isTouchable()) return false;

        //如果是动效ppt，翻页中，忽略触摸事件
        if (isAnimPPT && animating.get()) return true;

        //普通ppt，显示占位图时，忽略触摸事件
        if (!isAnimPPT && showPlaceholder) return true;


        // Any mode other than these three consumes the event without acting.
        switch (pptEditMode) {
            case Normal:
                if (isAnimPPT) {
                    return onAnimPPTTouch(event);
                }
                return super.onTouchEvent(event);
            case SelectMode:
                return onSelectTouch(event);
            case ShapeMode:
                if (isDrawableShape(shapeType)) {
                    return onShapeTouch(event);
                } else if (shapeType == LPConstants.ShapeType.Text) {
                    return onTextTouch(event);
                } else if (shapeType == LPConstants.ShapeType.Point) {
                    return onPointTouch(event);
                } else if (shapeType == LPConstants.ShapeType.Doodle) {
                    // Extra fingers are consumed so they neither pan the image nor start another
                    // stroke.
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                        // ignore additional pointers
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onDoodleDown(event);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        onDoodleMove(event);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        onDoodleUp(event);
                    }
                    invalidate();
                }
                // Tools with no handler still consume the event, so the image does not pan in
                // ShapeMode.
                return true;
            default:
                return true;
        }
    }

    /**
     * Geometric tools drawn by dragging from a start point to an end point; Doodle, Text and Point
     * have their own handlers.
     */
    private boolean isDrawableShape(LPConstants.ShapeType type) {
        switch (type) {
            //手画线
            case StraightLine:
            case Arrow:
            case DoubleArrow:
            case Rect:
            case RectSolid:
            case Oval:
            case OvalSolid:
            case Triangle:
            case TriangleSolid:
                return true;
            default:
                return false;
        }
    }

    /**
     * On down, tries in priority order: a handle of the group box, a handle or the body of the
     * single-selection box, the current group, any shape under the finger, and otherwise a new
     * rubber band. Moves try the rubber band, then group drag, then group resize, then
     * single-shape move. Up sends whatever was changed.
     */
    private boolean onSelectTouch(MotionEvent event) {
        if (shapes.isEmpty()) {
            //如果shpes里什么都没有
            return true;
        }

        // With no shapes at all, every event is consumed and nothing is selected.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (hitSelectionBox(event)) {
                lastSelectAction = 3;
                return true;
            }
            if (onSelectedHandleDown(event)) {
                //选中框手势处理
                lastSelectAction = 3;
                return true;
            }
            // Cleared before the remaining hit tests, so a miss leaves nothing singly selected.
            selectedBox = null;
            selectedShape = null;
            // Any down while a group exists is consumed by hitSelectedShapes, so the tests below
            // run only when no group is selected.
            if (hitSelectedShapes(event)) {
                //selectedShapes手势处理
                lastSelectAction = 6;
                return true;
            }
            if (hitShapes(event)) {
                //shapes 手势处理。从后往前找shape。点击区域最近的一个shape
                lastSelectAction = 5;
                return true;
            }

            //清除上次选择shapes的信息
            if (!selectionFrames.isEmpty()) {
                selectionFrames.clear();
            }
            if (!selectedShapes.isEmpty()) {
                selectedShapes.clear();
            }
            //框选
            startRectSelect(event);
            lastSelectAction = 7;
            return true;
        }

        // Each helper returns true when it handled the move, so at most one of them acts per
        // event.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (updateRectSelect(event)) {
                return true;
            }

            if (dragSelection(event)) {
                return true;
            }

            if (resizeSelection(event)) {
                return true;
            }

            moveSelectedShape(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Ends the rubber band. The rectangle leaves shapes, while the group, frames and box
            // stay for dragging or resizing.
            if (selectRect != null) {
                //select shape by rect
                shapes.remove(selectRect);
                selectRect = null;

                invalidate();
                return true;
            }

            // A group drag or resize finished; all grouped shapes are sent in one update, even
            // when nothing moved.
            if (!selectedShapes.isEmpty()) {
                dragging = false;
                //拖动selectedBox or resize
                if (shapeSendListener != null) {
                    shapeSendListener.shapeUpdate(selectedShapes, getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight(), getCurrentIndex(), getPage());
                }
                return true;
            }

            // A single shape was moved or resized; it is sent wrapped in a one-element list.
            if (selectedShape != null) {
                //拖动shape
                if (shapeSendListener != null) {
                    List<Shape> shapes = new ArrayList<>();
                    shapes.add(selectedShape);
                    shapeSendListener.shapeUpdate(shapes, getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight(), getCurrentIndex(), getPage());
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Maps the touch to image coordinates and stores the handle index, which is negative when no
     * handle was hit, so resizeSelection uses the handle grabbed on this down.
     */
    private boolean hitSelectionBox(MotionEvent event) {
        //点击四边形，resize选中元素
        if (selectionBox != null) {
            PointF tmp = mapToImage(event.getX(), event.getY());
            int index = selectionBox.findHandle(tmp.x, tmp.y);
            selectionBox.setActiveHandle(index);
            if (index >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移动缩放选择shape
     *
     * @param event
     * @return
     */
    private boolean onSelectedHandleDown(MotionEvent event) {
        // A grabbed handle on the single box makes moveSelectedShape resize. Otherwise a tap on
        // selectedShape restarts its drag from this point, and selectShape rebuilds the box.
        // contains is called with view coordinates, while the handle test uses image coordinates.
        if (selectedBox == null || !(selectedBox instanceof SelectionBoxShape)) {
            return false;
        }
        PointF tmp = mapToImage(event.getX(), event.getY());
        int index = ((SelectionBoxShape) selectedBox).findHandle(tmp.x, tmp.y);
        ((SelectionBoxShape) selectedBox).setActiveHandle(index);
        if (index >= 0) {
            return true;
        }

        if (selectedShape == null) {
            return false;
        }

        // Reached only when no handle was hit, so the drag that follows moves the shape instead of
        // resizing it.
        if (selectedShape.contains(event.getX(), event.getY())) {
            selectedBox = null;
            selectShape(selectedShape);
            if (selectedShape instanceof ImageShape) {
                if (bitmapShapeListener != null) {
                    bitmapShapeListener.onBitmapSelected(selectedShape);
                }
            }
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            return true;
        }
        return false;
    }

    /**
     * The previous touch in view pixels. Drag deltas come from mapping both this point and the
     * current one into image coordinates.
     */
    private int lastX;
    private int lastY;

    /**
     * 框选shape
     *
     * @return
     */
    private boolean hitSelectedShapes(MotionEvent event) {
        // Consumes any down while a group exists. A hit on a grouped shape, or inside the group
        // box when there is one, arms dragging. A miss clears the group, and the down ends without
        // selecting anything else.
        if (!selectedShapes.isEmpty()) {
            if (selectionBox == null) {
                for (Shape shape : selectedShapes) {
                    if (shape.contains(event.getX(), event.getY())) {
                        dragging = true;
                        break;
                    }
                }
            } else {
                PointF tmp = mapToImage(event.getX(), event.getY());
                if (selectionBox.contains(tmp.x, tmp.y)) {
                    dragging = true;
                }
            }

            // A cleared group still returns true, so picking a new shape takes another touch.
            if (!dragging) {
                if (!selectedShapes.isEmpty()) {
                    selectedShapes.clear();
                }
                clearSelection();
            }
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            return true;
        }
        return false;
    }

    /**
     * 找最近的tag
     *
     * @return
     */
    private boolean hitShapes(MotionEvent event) {
        // Scans from the top-most (last) shape downward. A shape counts only when both contains
        // and isOnBorder accept the view point, and the first hit becomes selectedShape with a
        // fresh box and drag origin.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            final Shape shape = shapes.get(i);
            if (shape.contains(event.getX(), event.getY()) && shape.isOnBorder(event.getX(), event.getY())) {
                //选中shape，不用框框，直接切换到拖动模式。
                selectShape(shape);
                if (shape instanceof ImageShape) {
                    if (bitmapShapeListener != null) {
                        bitmapShapeListener.onBitmapSelected(shape);
                    }
                }
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                return true;
            }
        }
        return false;
    }

    /**
     * selectRect is in image coordinates and lives in shapes so it draws; selectStartPoint stays
     * in view pixels for the intersect tests.
     */
    private RectangleShape selectRect;
    private PointF selectStartPoint;

    private void startRectSelect(MotionEvent event) {
        //把上次画的矩形删了
        if (this.selectRect != null && shapes.contains(this.selectRect)) {
            shapes.remove(this.selectRect);
        }

        //开始画矩形
        this.selectRect = (RectangleShape) ShapeFactory.createShape(LPConstants.ShapeType.Rect, ShapeFactory.getDashedPaint());
        // Removes any rectangle left in shapes from an earlier drag, then starts a dashed one at
        // the touch point in image coordinates. It joins shapes on the first move. Bounds are
        // reset so the new group's box is built from scratch.
        this.selectRect.setPaint(ShapeFactory.getDashedPaint());

        PointF tmp = mapToImage(event.getX(), event.getY());
        this.selectRect.setStartPosition(tmp.x, tmp.y);
        selectionBounds = null;
        selectStartPoint = new PointF(event.getX(), event.getY());
    }

    /**
     * Stores the first rectangle itself rather than a copy, so later unions grow that object in
     * place. Example: (0,0,10,10) then (5,5,20,8) gives (0,0,20,10).
     */
    private void unionSelectionBounds(RectF rect) {
        if (this.selectionBounds == null) {
            this.selectionBounds = rect;
            return;
        }
        this.selectionBounds.left = Math.min(rect.left, selectionBounds.left);
        this.selectionBounds.top = Math.min(rect.top, selectionBounds.top);
        this.selectionBounds.right = Math.max(rect.right, selectionBounds.right);
        this.selectionBounds.bottom = Math.max(rect.bottom, selectionBounds.bottom);
    }

    /**
     * 更新自定义矩形，用于选择shape
     *
     * @param event
     * @return
     */
    private boolean updateRectSelect(MotionEvent event) {
        // On each move: stretch the rectangle, take it out of shapes so it is not tested against
        // itself, add shapes touching the dragged area and drop shapes no longer touching it, then
        // put the rectangle back on top and refit the group box.
        if (this.selectRect != null) {
            //update endPoint
            PointF tmp = mapToImage(event.getX(), event.getY());
            this.selectRect.setEndPosition(tmp.x, tmp.y);

            // The rectangle is re-added after the loop, so it stays last in shapes and draws above
            // everything.
            shapes.remove(this.selectRect);

            //查找哪些shape在矩形框内
            RectF wrapRect = new RectF(Math.min(selectStartPoint.x, event.getX()), Math.min(selectStartPoint.y, event.getY()),
                    Math.max(selectStartPoint.x, event.getX()), Math.max(selectStartPoint.y, event.getY()));
            // The box exists from the first move on, even before anything is inside it; it is set
            // back to null when the last shape leaves.
            if (selectionBox == null) {
                selectionBox = new SelectionBoxShape(dashPaint);
            }

            for (Shape shape : shapes) {
                if (shape.intersects(wrapRect) && !selectedShapes.contains(shape)) {
                    //1、添加shape到selectedShapes
                    //2、添加选择frame
                    //3、更新选择范围
                    selectedShapes.add(shape);
                    if (selectionBox == null) {
                        selectionBox = new SelectionBoxShape(dashPaint);
                    }
                    // A group containing text hides its handles, and resizeSelection then declines
                    // the group because isShowHandles is false.
                    if (shape instanceof TextShape) {
                        selectionBox.setShowHandles(false);
                    }

                    RectangleShape frame = (RectangleShape) ShapeFactory.createShape(LPConstants.ShapeType.Rect, dashPaint);
                    frame.setPaint(dashPaint);
                    RectF rectF = shape.getBounds();
                    if (rectF == null) {
                        break;
                    }
                    frame.setRect(rectF);
                    unionSelectionBounds(rectF);
                    selectionFrames.add(frame);
                } else {
                    //shape上次是在框框内的，这次不在框框内，删除此shape
                    int selIdx = selectedShapes.indexOf(shape);
                    // A shape is dropped only if it neither intersects nor lies inside the area.
                    // Its frame is removed at the same index, which keeps frames in step with
                    // selectedShapes.
                    if (selIdx >= 0 && !wrapRect.contains(shape.getBounds()) && !shape.intersects(wrapRect)) {
                        selectedShapes.remove(shape);
                        selectionFrames.remove(selIdx);

                        //更新selectionBox范围
                        if (selectionBounds != null && !selectionFrames.isEmpty()) {
                            // Bounds are rebuilt from the remaining frames, and handles are shown
                            // again only if no text shape remains in the group.
                            selectionBounds = selectionFrames.get(0).getBounds();
                            for (Shape f : selectionFrames) {
                                unionSelectionBounds(f.getBounds());
                            }

                            //如果有text 不显示handles
                            boolean found = false;
                            for (Shape sel : selectedShapes) {
                                if (sel instanceof TextShape) {
                                    selectionBox.setShowHandles(false);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                selectionBox.setShowHandles(true);
                            }
                        } else {
                            selectionBox = null;
                            selectionBounds = null;
                        }
                    }
                }
            }

            //画复合矩形框（复合矩形框在上层）
            shapes.add(this.selectRect);


            // A null union means the group is empty, so only the rubber band needs redrawing.
            if (selectionBounds != null) {
                selectionBox.setRect(selectionBounds);
                invalidate();
            } else {
                if (selectRect != null) {
                    invalidate();

                }
            }
            return true;
        }
        return false;
    }

    /**
     * 拖动选中元素
     *
     * @param event
     */
    private boolean dragSelection(final MotionEvent event) {
        // Moves the group by the image-space change since the last touch. With lastX 100, current
        // x 110 and scale 2, dx is 5 image units. Shapes, frames and box move together; while a
        // handle is active the move is consumed without moving anything.
        if (!dragging || selectionBox == null || selectedShapes.isEmpty()) {
            return false;
        }
        final PointF outMotion = mapToImage(event.getX(), event.getY());
        final PointF outCur = mapToImage(lastX, lastY);
        lastX = (int) event.getX();
        lastY = (int) event.getY();

        final float dx = outMotion.x - outCur.x;
        final float dy = outMotion.y - outCur.y;
        // A negative active handle means the touch started on the body, not on a handle.
        if (selectionBox.getActiveHandle() < 0) {
            // move the object.
            for (Shape shape : selectedShapes) {
                shape.move(dx, dy);
            }
            for (Shape shape : selectionFrames) {
                shape.move(dx, dy);
            }
            selectionBox.move(dx, dy);
        }

        invalidate();
        return true;
    }

    /**
     * 图元大小
     *
     * @param event
     */
    private boolean resizeSelection(final MotionEvent event) {
        // Needs a group with handles shown. computeScale turns the image-space touch into x and y
        // factors for the active handle. Each shape is resized against the box's current bounds,
        // its frame follows it by index, and the box is refit to the union of the new bounds.
        if (selectionBox == null || selectedShapes.isEmpty() || !selectionBox.isShowHandles()) {
            return false;
        }
        // The touch is rounded to whole pixels before mapping.
        final float x = Math.round(event.getX());
        final float y = Math.round(event.getY());
        PointF tmp = mapToImage(x, y);
        final float[] scale = selectionBox.computeScale(tmp.x, tmp.y);
        // Reset so the union restarts from the resized shapes' new bounds.
        selectionBounds = null;
        if (scale != null) {
            for (int i = 0; i < selectedShapes.size(); i++) {
                Shape shape = selectedShapes.get(i);
                shape.resizeHandle(selectionBox.getActiveHandle(), scale[0], scale[1], selectionBox.getBounds());
                RectF boundsRect = shape.getBounds();
                unionSelectionBounds(boundsRect);
                Shape frame = selectionFrames.get(i);
                frame.setStartPoint(new PointF(boundsRect.left, boundsRect.top));
                frame.setEnd(new PointF(boundsRect.right, boundsRect.bottom));
            }
            selectionBox.setRect(selectionBounds);
        }
        invalidate();
        return true;
    }

    /**
     * 1、移动
     * 2、调整大小
     *
     * @param event
     */
    private void moveSelectedShape(final MotionEvent event) {
        // With a handle grabbed on the single box, the shape is resized by computeScale's factors
        // and no wrapper rectangle is passed. Otherwise it moves by the image-space change since
        // the last touch, and zero moves return early.
        if (selectedShape == null) {
            return;
        }
        if (selectedBox != null && (selectedBox instanceof SelectionBoxShape) && ((SelectionBoxShape) selectedBox).getActiveHandle() >= 0) {
            RectF wrapper = null;
            if (selectedBox != null) {
                PointF tmp = mapToImage(event.getX(), event.getY());
                final float[] scale = ((SelectionBoxShape) selectedBox).computeScale(tmp.x, tmp.y);
                if (scale != null) {
                    selectedShape.resizeHandle(((SelectionBoxShape) selectedBox).getActiveHandle(), scale[0], scale[1], wrapper);
                }
            }
        } else {
            // Both points go through the same mapping, so the difference is in image units at the
            // current zoom.
            PointF p2 = mapToImage(event.getX(), event.getY());
            PointF p1 = mapToImage(lastX, lastY);
            if (p2.y - p1.y == 0 && p2.x - p1.x == 0) {
                return;
            }
            selectedShape.move(p2.x - p1.x, p2.y - p1.y);
        }
        // Refits the box around the shape's new bounds before the next draw.
        selectShape(selectedShape);
        lastX = Math.round(event.getX());
        lastY = Math.round(event.getY());
        invalidate();
    }

    /**
     * Each down moves the text anchor and draws a dashed preview centred on the finger, 2×size dp
     * to each side horizontally and size/2 dp vertically. With size 12 that is 24 dp left and
     * right and 6 dp up and down. Nothing is sent until sendDrawTextConfirmed.
     */
    private boolean onTextTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            textDownPoint = mapToImage(event.getX(), event.getY());
            textShape = ShapeFactory.createShape(LPConstants.ShapeType.Rect, ShapeFactory.getDashedPaintAlt());
            textShape.setStartPoint(mapToImage(event.getX() - DisplayUtils.dip2px(getContext(), paintTextSize * 2), event.getY() - DisplayUtils.dip2px(getContext(), paintTextSize / 2)));
            PointF point = mapToImage(event.getX() + DisplayUtils.dip2px(getContext(), paintTextSize * 2), event.getY() + DisplayUtils.dip2px(getContext(), paintTextSize / 2));
            textShape.setEnd(point);
            invalidate();
        }
        return true;
    }

    /**
     * Counts moves since the last down, so every fifth move sends an update.
     */
    int pointCounter = 0;
    /**
     * Latch so a swipe past the paging distance vibrates only once until it comes back inside or
     * ends.
     */
    private boolean vibrated = false;

    /**
     * The pointer lives in screen coordinates raised by 25 dp. Down places it, each move redraws
     * it and sends it on moves 5, 10 and so on, and up sends the final position and marks it
     * invalid so it stops being drawn.
     */
    private boolean onPointTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (pointShape == null) {
                pointShape = ShapeFactory.createShape(LPConstants.ShapeType.Point, shapePaint);
            }
            //point shape使用屏幕坐标，不做转换
            ((PointShape) pointShape).placeAt(event.getX(), offsetByToolbar(event.getY()));
            pointCounter = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pointShape == null)
                return false;

            ((PointShape) pointShape).placeAt(event.getX(), offsetByToolbar(event.getY()));

            // Incremented before the modulo test, so the first update goes out on the fifth move
            // rather than the first.
            pointCounter++;
            invalidate();
            // Send point data every 5 points
            if (pointCounter % 5 == 0) {
                if (shapeSendListener != null) {
                    shapeSendListener.shapeUpdate(pointShape, getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight(), getCurrentIndex(), getPage());
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pointShape == null) {
                return false;
            }

            ((PointShape) pointShape).placeAt(event.getX(), offsetByToolbar(event.getY()));
            if (shapeSendListener != null) {
                shapeSendListener.shapeUpdate(pointShape, getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight(), getCurrentIndex(), getPage());
            }
            // Reset on up as well as on down, so each gesture counts from zero.
            pointCounter = 0;

            ((PointShape) pointShape).setValid(false);
            // Redraws so the now-invalid pointer disappears.
            invalidate();
        }
        return true;
    }

    private float offsetByToolbar(float y) {
        // Shift the point up by 25dp.
        return y - DisplayUtils.dip2px(getContext(), 25);
    }

    /**
     * 输入框按取消，清除文字输入框
     */
    public void cancelTextInput() {
        // Clears the preview and the anchor, so a later confirm does nothing until the next tap.
        if (textShape != null || textDownPoint != null) {
            textShape = null;
            textDownPoint = null;
            invalidate();
        }
    }

    /**
     * 设置文字大小
     */
    public void setPaintTextSize(int paintTextSize) {
        // Given in dp; it affects the next preview box and the next confirmed text.
        this.paintTextSize = paintTextSize;
    }


    /**
     * Inverts only scale and translation: (x − dx) / sx. With scale 2 and translation 40, view x
     * 140 maps to 50. Unlike clampToBounds, it never clamps and never returns null.
     */
    private PointF mapToImage(float x, float y) {
        Matrix matrix = getImageMatrix();
        float[] values = new float[10];
        matrix.getValues(values);
        // Same index layout as in clampToBounds: 0 and 4 are the scales, 2 and 5 the translations.
        float sx = values[0];
        float sy = values[4];
        float dx = values[2];
        float dy = values[5];
        return new PointF(x / sx - dx / sx, y / sy - dy / sy);
    }

    /**
     * Text gets a new plain dashed rectangle each time, so it has no handles; other shapes reuse
     * the existing box. The box corners come from the shape's bounds. With null bounds the shape
     * is still selected, but the box is not repositioned.
     */
    private void selectShape(Shape shape) {
        if (shape instanceof TextShape) {
            selectedBox = ShapeFactory.createShape(LPConstants.ShapeType.Rect, dashPaint);
        } else {
            if (selectedBox == null) {
                selectedBox = new SelectionBoxShape(dashPaint);
            }
            selectedBox.setPaint(dashPaint);
        }
        selectedShape = shape;
        RectF rectF = shape.getBounds();
        // Returns after selectedShape is set, so a shape without bounds is still the selection.
        if (rectF == null)
            return;

        PointF left = new PointF(rectF.left, rectF.top);
        selectedBox.setStartPoint(left);
        PointF right = new PointF(rectF.right, rectF.bottom);
        selectedBox.setEnd(right);
    }

    /**
     * Every draw and every coordinate mapping in this class calls this override, so pcBlackboard
     * switches all of them at once.
     */
    @Override
    public Matrix getImageMatrix() {
        if (pcBlackboard) {
            return getMatrix();
        } else {
            return super.getImageMatrix();
        }
    }

    /**
     * 其他画图形
     */
    private boolean onShapeTouch(MotionEvent event) {
        // Down starts a shape at the image-space touch point; moves set its end and redraw; up
        // sets the final end and sends the shape.
        if (drawShapeType == null) {
            return false;
        }
        // A new down replaces the previous unsent drawingShape, first removing it from shapes if
        // it is there.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (shapes.contains(drawingShape)) {
                shapes.remove(drawingShape);
            }
            //手画的，需要用自己的画笔
            final Paint paint = new Paint(customPaint);
            // The shape gets its own copy of customPaint, so later colour or width changes leave
            // it unchanged.
            drawingShape = ShapeFactory.createShape(drawShapeType, paint);
            //////点的转换，标准尺寸
            PointF p = mapToImage(event.getX(), event.getY());
            drawingShape.setStartPoint(p);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (drawingShape == null) {
                return false;
            }
            //////点的转换，标准尺寸
            PointF p = mapToImage(event.getX(), event.getY());
            drawingShape.setEnd(p);

            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (drawingShape == null) {
                return false;
            }
            //////点的转换，标准尺寸
            PointF p = mapToImage(event.getX(), event.getY());
            drawingShape.setEnd(p);
            // The shape is sent but not added to shapes; it remains visible as drawingShape until
            // addShape or another reset clears it.
            if (shapeSendListener != null) {
                shapeSendListener.sendShape(drawingShape, getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight(), getCurrentIndex(), getPage());
            }
        }
        return true;
    }

    @Override
    public void onAnimPageChangeStart(boolean allowResume) {
        // Only the first start call takes the lock; repeats while animating return at once.
        if (animating.get()) return;

        animating.set(true);

        // A resumable change keeps the current shapes; any other change clears them before the new
        // page arrives.
        if (allowResume) return;
        clearShapes();
    }

    @Override
    public void onAnimPageChangeFinish(int index, int width, int height, boolean canPrevPage, boolean canNextPage, boolean canPrevStep, boolean canNextStep, boolean allowResume) {
        // Releases the lock and stores the index and paging flags even when the change is a
        // resume.
        animating.set(false);

        currentIndex = index;
        this.canPrevStep = canPrevStep;
        this.canPrevPage = canPrevPage;
        this.canNextStep = canNextStep;
        this.canNextPage = canNextPage;

        // A resume stops here, keeping the old size, offsets and shapes.
        if (allowResume) return;

        // The router reports the page size in dp; it is converted to pixels to match viewWidth and
        // viewHeight.
        currentWidth = DisplayUtils.dip2px(getContext(), width);
        currentHeight = DisplayUtils.dip2px(getContext(), height);

        // Centres the page with integer division; view 1080 and page 960 px give offsetX 60. A
        // page larger than the view gives a negative offset.
        offsetX = (viewWidth - currentWidth) / 2;
        offsetY = (viewHeight - currentHeight) / 2;

        if (animPPTRequestListener != null) {
            animPPTRequestListener.setCurrentWhiteboard(currentIndex);
            animPPTRequestListener.requestPageAllShapes(currentIndex);
        }
        if (onPageSelectedListener != null) {
            onPageSelectedListener.onPageSelected(currentIndex);
        }
    }

    @Override
    public void onAnimPageSize(int width, int height) {
        // Ignored during a page change and for non-positive sizes. Otherwise it recomputes size
        // and offsets the same way as a finished change and re-requests the current page's shapes.
        if (animating.get()) return;

        // Zero or negative sizes return before any field changes.
        if (width <= 0 || height <= 0) {
            return;
        }

        currentHeight = DisplayUtils.dip2px(getContext(), height);
        currentWidth = DisplayUtils.dip2px(getContext(), width);

        offsetX = (viewWidth - currentWidth) / 2;
        offsetY = (viewHeight - currentHeight) / 2;

        if (animPPTRequestListener != null) {
            animPPTRequestListener.requestPageAllShapes(currentIndex);
            animPPTRequestListener.requestAddPageTv();
        }
    }

    /**
     * 动效PPT最大页数回调事件
     *
     * @param maxPage
     * @param canPrevPage
     * @param canNextPage
     */
    @Override
    public void onAnimMaxPageChanged(int maxPage, boolean canPrevPage, boolean canNextPage) {
        // Overwrites the page flags only; the step flags keep their last values from
        // onAnimPageChangeFinish.
        this.maxPage = maxPage;
        this.canPrevPage = canPrevPage;
        this.canNextPage = canNextPage;
    }

    @Override
    public void onAnimPageLoadError(int code, String url) {
        // Load errors are only forwarded, with the code and URL, when a request listener is set.
        if (animPPTRequestListener != null) {
            animPPTRequestListener.animPPTErrorFeedBack(code, url);
        }
    }

    /**
     * Told when the view has grown and double tap was re-enabled.
     */
    public interface WindowSizeListener {
        void onDoubleTapEnableChange(boolean enable);
    }

    /**
     * onSlide receives the direction (true for rightward), a feedback amount and whether that
     * direction has no further step; onSlideFinished fires on release.
     */
    public interface BoardTouchListener {
        void onSlide(boolean left, int x, boolean showReject);

        void onSlideFinished();
    }

    /**
     * sendShape reports a newly drawn shape, while the shapeUpdate overloads report changes to one
     * shape or to a group.
     */
    public interface ShapeSendListener {
        /**
         * The viewWidth and videoHeight parameters receive getCurrentWidth and getCurrentHeight in
         * every call made here.
         */
        void sendShape(Shape shape, int viewWidth, int videoHeight, int offsetWidth, int offsetHeight, int index, int page);

        void shapeUpdate(Shape shape, int viewWidth, int videoHeight, int offsetWidth, int offsetHeight, int index, int page);

        void shapeUpdate(List<Shape> shapes, int viewWidth, int videoHeight, int offsetWidth, int offsetHeight, int index, int page);

    }


    /**
     * Raw screen X at touch down, so the swipe distance does not depend on the view's position.
     */
    private float downRawX;

    /**
     * A swipe is judged by the horizontal raw distance from the down point.
     */
    private boolean onAnimPPTTouch(MotionEvent event) {
        // With flipping disabled every event is consumed, so the image does not pan either.
        if (!flipEnable) {
            return true;
        }

        //翻页中,不能点击
        if (animating.get()) return true;

        // The down is forwarded to the router as well as recorded.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();

            if (animPPTRouterListener != null) {
                animPPTRouterListener.onTouch(event);
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Past 300 px the gesture counts as a page swipe: it vibrates once per crossing and
            // stops forwarding moves to the router. Back inside, the vibration re-arms and moves
            // are forwarded again.
            float distanceX = event.getRawX() - downRawX;
            float value = Math.abs(distanceX);
            if (value > 300) {
                if (!vibrated) {
                    vibrated = true;
                    // Requires the view's context to be an Activity; any other context throws
                    // ClassCastException here.
                    Activity activity = (Activity) getContext();
                    AnimPPTUtils.vibrate(activity, 50L);
                }
            } else {
                vibrated = false;
                if (animPPTRouterListener != null) {
                    animPPTRouterListener.onTouch(event);
                }
            }

            // Feedback amount: 200 beyond 300 px, a quarter of the distance between 100 and 300
            // (240 gives 60), otherwise 0. Leftward moves report !canNextStep and all others
            // !canPrevStep.
            if (boardTouchListener != null) {
                if (value > 300) {
                    boardTouchListener.onSlide(distanceX <= 0 ? false : true, 200, distanceX < 0 ? !canNextStep : !canPrevStep);
                } else if (value > 100) {
                    int x = (int) (value / 4);
                    boardTouchListener.onSlide(distanceX <= 0 ? false : true, x, distanceX < 0 ? !canNextStep : !canPrevStep);
                } else {
                    boardTouchListener.onSlide(distanceX <= 0 ? false : true, 0, distanceX < 0 ? !canNextStep : !canPrevStep);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release re-arms the vibration and ends the slide feedback before deciding whether to
            // page.
            vibrated = false;
            if (boardTouchListener != null) {
                boardTouchListener.onSlideFinished();
            }


            // A swipe right past 300 px goes back one step, or else one page; a swipe left past
            // −300 goes forward the same way. Shorter moves are passed to the router as a plain
            // touch.
            float distanceX = event.getRawX() - downRawX;
            if (distanceX > 300) {
                if (canPrevStep) {
                    animPPTRouterListener.prevStep();
                } else if (canPrevPage) {
                    animPPTRouterListener.prevPage();
                }
            } else if (distanceX < -300) {
                if (canNextStep) {
                    animPPTRouterListener.nextStep();
                } else if (canNextPage) {
                    animPPTRouterListener.nextPage();
                }
            } else {
                if (animPPTRouterListener != null) {
                    animPPTRouterListener.onTouch(event);
                }
            }
        }
        return true;
    }

    /**
     * Prefers the next animation step over the next page; does nothing for normal pages or when
     * neither is allowed.
     */
    public void gotoNextPage() {
        if (!isAnimPPT) return;

        if (canNextStep) {
            animPPTRouterListener.nextStep();
        } else if (canNextPage) {
            animPPTRouterListener.nextPage();
        }
    }

    /**
     * Mirrors gotoNextPage: the previous step first, then the previous page.
     */
    public void gotoPrevPage() {
        if (!isAnimPPT) return;

        if (canPrevStep) {
            animPPTRouterListener.prevStep();
        } else if (canPrevPage) {
            animPPTRouterListener.prevPage();
        }
    }

    /**
     * Clears the Glide request through the application context, blanks the image, and drops shapes
     * and queued models. It nulls the router, request, send, touch, page, tap and size listeners
     * and the gesture detector; paints, flags and selection are left as they are.
     */
    @Override
    public void destroy() {
        //释放图片加载
        if (glideTarget != null) {
            Glide.with(getContext().getApplicationContext()).clear(glideTarget);
        }
        glideTarget = null;
        setImageResource(android.R.color.transparent);

        shapes.clear();
        pendingModels.clear();

        animPPTRouterListener = null;
        animPPTRequestListener = null;
        shapeSendListener = null;
        boardTouchListener = null;
        onPageSelectedListener = null;
        // onTouchEvent checks the detector for null, so touches after destroy skip tap detection.
        gestureDetector = null;
        onDoubleTapListener = null;
        onViewTapListener = null;
        windowSizeListener = null;

        pendingIndex = -1;
    }
}
