/* Stand-in for BaiJiaYun's live SDK constants: the enums that the SDK's files and the app use. */
package com.baijiayun.livecore.context;

public class LPConstants {

    public enum ShapeType {
        Text, Doodle, Point, Rect, RectSolid, Arrow, DoubleArrow, Bitmap, Oval, Triangle, OvalSolid,
        TriangleSolid, StraightLine
    }

    public enum PPTEditMode {Normal, SelectMode, ShapeMode}

    public enum LPPPTShowWay {SHOW_COVERED, SHOW_FULL_SCREEN}

    public enum LPUserType {Student, Teacher, Assistant, Visitor}
}
