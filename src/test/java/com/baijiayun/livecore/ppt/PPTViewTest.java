/*
 * Robolectric tests with native graphics that enter rooms through LiveSDK.enterRoom, show their
 * whiteboard in PPTView pages of 800x600 and draw on them with synthetic touch events. Each check
 * looks at two things: what another client of the room receives through a ShapeVM receiver
 * listener, and what a page draws, by counting strongly red pixels in a rendered bitmap. Each test
 * gets its own room id, so shapes of earlier tests stay out of its room. Every room entered is
 * kept and quit after the test, and the default locale is restored. Asynchronous page creation and
 * room traffic are waited for by pumping the main looper until a condition holds.
 */
package com.baijiayun.livecore.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants.LPPPTShowWay;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.context.LPConstants.PPTEditMode;
import com.baijiayun.livecore.context.LPConstants.ShapeType;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.shapes.PointEncoder;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The whiteboard as the app shows it: PPTView pages of 800x600 joined to rooms of the local room server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPTViewTest {
    /**
     * The size every view is measured and laid out at, and the size of every captured frame; shape
     * models carry positions as fractions of these, e.g. x 100 gives 100/800 = 0.125.
     */
    private static final int W = 800, H = 600;
    private static long lastRoomId = 7000;
    /**
     * JUnit builds a new instance for each test method, so each test increments the shared counter
     * and takes a room id no earlier test used (7001, 7002, ...).
     */
    private final long roomId = ++lastRoomId;
    /**
     * Every room entered through enter, quit in tearDown.
     */
    private final List<LiveRoom> rooms = new ArrayList<>();
    /**
     * Captured when the instance is built so tearDown can undo the Locale.setDefault of a test.
     */
    private final Locale locale = Locale.getDefault();
    private Activity activity;

    /** What a client of the room receives. */
    static class Received implements ShapeVM.LPShapeReceiverListener {
        /**
         * Shapes from single-shape add messages, in arrival order; listed instead accumulates
         * every shape of every onShapeAll message, so its size counts over all such messages.
         */
        final List<LPShapeModel> added = new ArrayList<>();
        final List<LPShapeModel> listed = new ArrayList<>();

        @Override public void onShapeAdd(LPResRoomShapeSingleModel model) { added.add(model.shape); }
        @Override public void onShapeAll(LPResRoomShapeMultipleModel model) { listed.addAll(model.shapeList); }
        @Override public void onShapeDelAll(LPResRoomShapeDelModel model) { }
        @Override public void onShapeDel(LPResRoomShapeDelModel model) { }
        @Override public void onShapeAppend(LPResRoomShapeMultipleModel model) { }
        @Override public void onStateChanged(boolean value) { }
    }

    @Before
    public void setUp() {
        // A fresh activity for each test serves as the context for the SDK and for every view
        // built.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Quits every room entered during the test, whichever client it belongs to.
        for (LiveRoom room : rooms) {
            room.quitRoom();
        }
        Locale.setDefault(locale);
    }

    private LiveRoom enter(String userId, LPUserType type) {
        // A list, because the anonymous listener can only capture effectively final locals;
        // enterRoom must call onLaunchSuccess before it returns, otherwise get(0) throws
        // IndexOutOfBoundsException, and a launch error fails the test at once.
        List<LiveRoom> entered = new ArrayList<>();
        LiveSDK.enterRoom(activity, roomId, userId, userId, type, "", "sign", new LPLaunchListener() {
            @Override public void onLaunchSteps(int step, int totalStep) { }
            @Override public void onLaunchSuccess(LiveRoom room) { entered.add(room); }
            @Override public void onLaunchError(LPError error) { fail(error.getMessage()); }
        });
        rooms.add(entered.get(0));
        return entered.get(0);
    }

    private PPTView show(LiveRoom room, int pages) throws InterruptedException {
        PPTView view = new PPTView(activity);
        view.attachLiveRoom(room);
        view.setPPTShowWay(LPPPTShowWay.SHOW_FULL_SCREEN);
        // Waits until the view holds one child more than the page count; measure and layout follow
        // only then, so every page child gets the full 800x600.
        await(() -> view.getChildCount() == pages + 1);
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        return view;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep, roughly five seconds plus looper work; the looper is
        // idled before each check so callbacks posted by room traffic run before the condition is
        // read.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A finger down at the first point, moved through the others, up at the last; the screen shows a frame after each. */
    private static void touch(View view, float... xy) {
        // Coordinates come in x, y pairs: the first pair is ACTION_DOWN, the last is ACTION_UP and
        // any in between are ACTION_MOVE, e.g. 8 values give DOWN, MOVE, MOVE, UP. A single pair
        // sends only DOWN, so a tap is written as the same point twice; an odd count makes xy[i +
        // 1] throw.
        for (int i = 0; i < xy.length; i += 2) {
            send(view, i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
    }

    /** The frame shown after the event. */
    private static Bitmap send(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch returns, and the frame is then drawn
        // with the event already handled.
        event.recycle();
        return frame(view);
    }

    private static Bitmap frame(View view) {
        // A new bitmap for each call; drawing a page child renders that page alone, drawing the
        // PPTView renders what the whole view shows.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static WhiteboardView page(PPTView view, int index) {
        return (WhiteboardView) view.getChildAt(index);
    }

    /** The red pixels that the page draws in a rectangle. */
    private static int red(View page, int left, int top, int right, int bottom) {
        return red(frame(page), left, top, right, bottom);
    }

    /**
     * Counts the half-open rectangle [left, right) x [top, bottom); every coordinate must lie in
     * the bitmap or getPixel throws.
     */
    private static int red(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int c = bitmap.getPixel(x, y);
                // A pixel counts when it is mostly opaque, strongly red and weak in green; blue is
                // not checked, while half-alpha blue fills never pass.
                if (Color.alpha(c) > 128 && Color.red(c) > 180 && Color.green(c) < 100) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void eachToolDrawsOnThePageAndHandsItsShapeToTheRoom() throws InterruptedException {
        // A German default locale would write a decimal comma; the doodle.x assertion below checks
        // that positions still go out with a dot.
        Locale.setDefault(Locale.GERMANY);
        PPTView board = show(enter("teacher", LPUserType.Teacher), 1);
        Received student = new Received();
        enter("student", LPUserType.Student).getShapeVM().addShapeReceiverListener(student);
        WhiteboardView page = page(board, 0);

        ShapeType[] tools = {ShapeType.Doodle, ShapeType.StraightLine, ShapeType.Arrow, ShapeType.DoubleArrow, ShapeType.Rect,
                ShapeType.RectSolid, ShapeType.Oval, ShapeType.OvalSolid, ShapeType.Triangle, ShapeType.TriangleSolid};
        // The name the student receives for each tool, index for index: here only Oval and
        // OvalSolid arrive as Oval, and every other tool arrives as Doodle.
        ShapeType[] sent = {ShapeType.Doodle, ShapeType.Doodle, ShapeType.Doodle, ShapeType.Doodle, ShapeType.Doodle,
                ShapeType.Doodle, ShapeType.Oval, ShapeType.Oval, ShapeType.Doodle, ShapeType.Doodle};
        for (int i = 0; i < tools.length; i++) {
            // Tool i draws in its own band from top - 2 to top + 45; the next band starts at top +
            // 48, so bands never overlap, and the before count keeps the check to what this
            // gesture added.
            int top = 20 + 50 * i;
            board.setCustomShapeType(tools[i]);
            int before = red(page, 0, top - 2, W, top + 45);
            touch(board, 100, top, 150, top + 10, 200, top + 20, 300, top + 40);
            // Exactly one add message for each gesture, so after tool i the student holds i + 1
            // shapes.
            assertEquals(tools[i].toString(), i + 1, student.added.size());
            LPShapeModel model = student.added.get(i);
            assertEquals(tools[i].toString(), sent[i], model.name);
            assertTrue(tools[i] + " drawn", red(page, 0, top - 2, W, top + 45) > before);
        }
        // Indices 5 and 7 are RectSolid and OvalSolid, whose fills arrive fully opaque.
        assertEquals(1f, student.added.get(5).fillAlpha, 0.001f);
        assertEquals(1f, student.added.get(7).fillAlpha, 0.001f);
        LPShapeModel doodle = student.added.get(0);
        // The first doodle starts at x 100: 100 / 800 = 0.125, written with four decimals and a
        // dot.
        assertEquals("0.1250", doodle.x);
        // The first decoded point is the first MOVE position (150, 30), not the DOWN point (100,
        // 20): 150 / 800 = 0.1875 and 30 / 600 = 0.05.
        PointF first = PointEncoder.decode(doodle.points).get(0);
        assertEquals(150f / W, first.x, 0.0001f);
        assertEquals(30f / H, first.y, 0.0001f);

        board.setCustomShapeType(ShapeType.Text);
        // A tap chooses where the text goes; the confirmed text is then sent as the eleventh add,
        // index tools.length = 10.
        touch(board, 450, 40, 450, 40);
        board.sendDrawTextConfirmed("Hi");
        LPShapeModel text = student.added.get(tools.length);
        assertEquals(ShapeType.Text, text.name);
        assertEquals("Hi", text.text);
        assertTrue("text drawn", red(page, 440, 20, 560, 80) > 0);

        board.setCustomShapeType(ShapeType.Point);
        // The laser point is checked in the frame after the last of five moves, in a box above and
        // left of the finger at (604, 300).
        send(board, MotionEvent.ACTION_DOWN, 600, 300);
        Bitmap shown = null;
        for (int i = 0; i < 5; i++) {
            shown = send(board, MotionEvent.ACTION_MOVE, 600 + i, 300);
        }
        assertTrue("laser point shown", red(shown, 560, 250, 640, 300) > 0);
        send(board, MotionEvent.ACTION_UP, 610, 300);
        // The point reaches the student through onShapeAll, not onShapeAdd; the second listed
        // shape must be a Point at the UP position, 610 / 800 = 0.7625.
        assertEquals(2, student.listed.size());
        assertEquals(ShapeType.Point, student.listed.get(1).name);
        assertEquals(610f / W, Float.parseFloat(student.listed.get(1).x), 0.0001f);
    }

    private static LPDocumentModel document(String id) {
        // A minimal document whose id doubles as its name, with an empty page info.
        LPDocumentModel doc = new LPDocumentModel();
        doc.id = id;
        doc.name = id;
        doc.pageInfoModel = new LPDocumentModel.PageInfo();
        return doc;
    }

    @Test
    public void shapesFromTheRoomAreDrawnOnTheirPage() throws InterruptedException {
        LiveRoom room = enter("teacher", LPUserType.Teacher);
        // Both documents are added before any view exists, so each view below waits for 3 pages.
        room.getDocListVM().addDocument(document("d1"));
        room.getDocListVM().addDocument(document("d2"));
        PPTView teacher = show(room, 3);
        PPTView student = show(enter("student", LPUserType.Student), 3);
        room.getDocListVM().changePage("d1", 0);
        // Changing to page 0 of d1 must make child 1 visible on both clients before anything is
        // drawn.
        await(() -> teacher.getChildAt(1).getVisibility() == View.VISIBLE && student.getChildAt(1).getVisibility() == View.VISIBLE);

        teacher.setCustomShapeType(ShapeType.Rect);
        touch(teacher, 100, 100, 200, 150, 300, 200);
        teacher.setCustomShapeType(ShapeType.Oval);
        touch(teacher, 400, 100, 500, 150, 600, 200);
        assertTrue(red(page(student, 1), 90, 90, 310, 210) > 0);
        assertTrue(red(page(student, 1), 390, 90, 610, 210) > 0);
        // Pages 0 and 2 stay empty: shapes land only on the page that was shown while they were
        // drawn.
        assertEquals(0, red(page(student, 0), 0, 0, W, H));
        assertEquals(0, red(page(student, 2), 0, 0, W, H));

        teacher.setCustomShapeType(ShapeType.Arrow);
        touch(teacher, 100, 300, 200, 300, 300, 300);
        // A level arrow has zero height; the thin box around y 300 checks that it is still drawn.
        assertTrue("level arrow", red(page(student, 1), 90, 290, 310, 310) > 0);

        // A client entering after the drawing must be put on the same page and be given the shapes
        // already there.
        PPTView late = show(enter("late", LPUserType.Student), 3);
        assertTrue(late.getChildAt(1).getVisibility() == View.VISIBLE);
        assertTrue(red(page(late, 1), 90, 90, 310, 210) > 0);
        assertTrue(red(page(late, 1), 390, 90, 610, 210) > 0);

        // Erasing all from the teacher must clear the page for all three clients, the teacher
        // included.
        teacher.eraseAllShapes();
        assertEquals(0, red(page(student, 1), 0, 0, W, H));
        assertEquals(0, red(page(late, 1), 0, 0, W, H));
        assertEquals(0, red(page(teacher, 1), 0, 0, W, H));
    }

    @Test
    public void selectedShapesAreMovedResizedAndErasedInTheRoom() throws InterruptedException {
        PPTView teacher = show(enter("teacher", LPUserType.Teacher), 1);
        PPTView student = show(enter("student", LPUserType.Student), 1);
        teacher.setCustomShapeType(ShapeType.Rect);
        // The rect spans (100, 100) to (300, 200).
        touch(teacher, 100, 100, 200, 150, 300, 200);
        teacher.setPPTEditMode(PPTEditMode.SelectMode);

        // taken by its top edge, moved 50 right and down
        touch(teacher, 200, 100, 225, 125, 250, 150, 250, 150);
        // The old top left corner is empty and the new top edge at y 150 runs from x 150 to 350,
        // so the rect moved by (50, 50) to (150, 150)-(350, 250).
        assertEquals(0, red(page(student, 0), 95, 95, 140, 105));
        assertTrue(red(page(student, 0), 160, 145, 340, 155) > 0);

        // its bottom right handle, now at (350, 250), dragged to (400, 300)
        touch(teacher, 350, 250, 375, 275, 400, 300, 400, 300);
        // After the handle drag the rect spans (150, 150)-(400, 300): its right edge is now at x
        // 400 and its bottom at y 300.
        assertTrue(red(page(student, 0), 395, 160, 405, 290) > 0);
        assertTrue(red(page(student, 0), 160, 295, 390, 305) > 0);

        // with an oval, gathered by a drag from an empty corner, and erased
        teacher.setCustomShapeType(ShapeType.Oval);
        // The oval spans (500, 400) to (700, 500).
        touch(teacher, 500, 400, 600, 450, 700, 500);
        teacher.setPPTEditMode(PPTEditMode.SelectMode);
        // The box from (20, 20) to (780, 580) covers both shapes, so erasing must leave both pages
        // blank.
        touch(teacher, 20, 20, 400, 300, 780, 580, 780, 580);
        teacher.eraseShapes();
        assertEquals(0, red(page(student, 0), 0, 0, W, H));
        assertEquals(0, red(page(teacher, 0), 0, 0, W, H));

        // a drag swung from a first rect onto a second gathers only the second
        teacher.setCustomShapeType(ShapeType.Rect);
        touch(teacher, 100, 100, 150, 125, 200, 150);
        // The first rect spans (100, 100)-(200, 150) and the second (500, 400)-(700, 500).
        touch(teacher, 500, 400, 600, 450, 700, 500);
        teacher.setPPTEditMode(PPTEditMode.SelectMode);
        // The drag begins at (400, 300), passes (50, 50) over the first rect and ends at (750,
        // 550); only the box from start to end counts, and that box holds the second rect alone.
        touch(teacher, 400, 300, 50, 50, 750, 550, 750, 550);
        teacher.eraseShapes();
        assertTrue(red(page(student, 0), 95, 95, 205, 155) > 0);
        assertEquals(0, red(page(student, 0), 450, 350, 750, 550));
    }

    /** A shape as another client sends it: red lines, filled blue at half alpha, at x, y of the page, w by h. */
    private static LPShapeModel shape(ShapeType name, float x, float y, float w, float h) {
        // Positions are page fractions; the points are the four corners of the box, and the number
        // mixes name and position so that each shape of this test differs from the others.
        LPShapeModel m = new LPShapeModel();
        m.name = name;
        m.number = name + " " + x + " " + y;
        m.lineWidth = "2";
        m.thickness = "0.0025";
        m.strokeStyle = "#FF0000";
        // Arrows and text get a red fill so the red pixel count finds them; every other shape gets
        // a blue fill.
        m.fillStyle = name == ShapeType.Arrow || name == ShapeType.Text ? "#FF0000" : "#0000FF";
        m.fillAlpha = 0.5f;
        m.autoClosePath = true;
        m.encodeType = 2;
        m.points = PointEncoder.encode(Arrays.asList(new PointF(x, y), new PointF(x + w, y), new PointF(x + w, y + h), new PointF(x, y + h)));
        m.x = String.valueOf(x);
        m.y = String.valueOf(y);
        m.width = String.valueOf(w);
        m.height = String.valueOf(h);
        m.endX = String.valueOf(x + w);
        m.endY = String.valueOf(y + h);
        m.fontSize = "0.02";
        return m;
    }

    @Test
    public void shapesOfOtherClientsKeepTheirFillLinesAndStyle() throws InterruptedException {
        LiveRoom room = enter("teacher", LPUserType.Teacher);
        PPTView board = show(room, 1);
        WhiteboardView page = page(board, 0);
        ShapeVM shapes = room.getShapeVM();
        // On the 800x600 page this doodle box spans x 100 to 300 and y 75 to 150, and the oval is
        // the same box shifted to x 500.
        shapes.sendShapeAdd("0", 0, shape(ShapeType.Doodle, .125f, .125f, .25f, .125f));
        shapes.sendShapeAdd("0", 0, shape(ShapeType.Oval, .625f, .125f, .25f, .125f));
        shapes.sendShapeAdd("0", 0, shape(ShapeType.Arrow, .125f, .375f, .25f, 0));
        // Both texts sit at y 0.375 * 600 = 225, the italic one at x 400 and the upright one at x
        // 600.
        LPShapeModel italic = shape(ShapeType.Text, .5f, .375f, 0, 0), upright = shape(ShapeType.Text, .75f, .375f, 0, 0);
        italic.text = upright.text = "Hi";
        italic.fontItalic = true;
        shapes.sendShapeAdd("0", 0, italic);
        shapes.sendShapeAdd("0", 0, upright);
        LPShapeModel lines = shape(ShapeType.Text, .125f, .625f, 0, 0);
        // Five narrow lines, then one wide last line, starting at (100, 375).
        lines.text = "i\ni\ni\ni\ni\nWWWWWWWWWW";
        shapes.sendShapeAdd("0", 0, lines);
        // The page is drawn once with the italic text before the update arrives.
        frame(page);
        LPShapeModel straightened = shape(ShapeType.Text, .5f, .375f, 0, 0);
        straightened.text = "Hi";
        straightened.id = italic.id;
        // The update has the italic shape's id and no italic flag.
        shapes.sendShapeUpdate("0", 0, Collections.singletonList(straightened));

        Bitmap shown = frame(page);
        // (200, 112) and (600, 112) are the centres of the doodle and oval boxes: 0.25 * 800 = 200
        // and 0.1875 * 600 = 112.5; each must show the blue fill at less than full alpha.
        for (int c : new int[]{shown.getPixel(200, 112), shown.getPixel(600, 112)}) {
            assertTrue(Integer.toHexString(c), Color.blue(c) > 200 && Color.alpha(c) < 200);
        }
        assertTrue("level arrow", red(shown, 100, 215, 300, 235) > 0);
        assertTrue("text shown", red(shown, 400, 225, 500, 265) > 0);
        // Equal 100x40 crops at x 400 and x 600 show that the update replaced the italic text with
        // an upright one.
        assertTrue(Bitmap.createBitmap(shown, 400, 225, 100, 40).sameAs(Bitmap.createBitmap(shown, 600, 225, 100, 40)));

        // the text is taken at the end of its longest line, its last
        Paint paint = new Paint();
        // Size 16 matches the models' font size, 0.02 * 800 = 16.
        paint.setTextSize(16);
        // Eight pixels left of where the widest line ends; y 380 lies on the first line, so the
        // text is picked up over the full width of its longest line.
        float end = 100 + paint.measureText("WWWWWWWWWW") - 8;
        board.setPPTEditMode(PPTEditMode.SelectMode);
        touch(board, end, 380, end, 380);
        board.eraseShapes();
        assertEquals(0, red(page, 90, 370, 400, 550));
    }
}
