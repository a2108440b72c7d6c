/*
 * Shows a small tree through TreeView in a Robolectric activity, taps rows by adapter position and
 * checks the visible labels after each tap. Row is used at every level because the factory ignores
 * the level. It writes each node's value as its text, turns clicks off for "Chapter 2" and logs
 * each expand or collapse into toggles. Each tap follows a rows call, whose forced layout gives
 * tap a view at that position.
 */
package com.xf.androidtreeview;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.xf.androidtreeview.base.BaseNodeViewBinder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tree in a RecyclerView: tapping a node shows or hides its children; a row may turn tapping off. */
@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {

    /**
     * One entry per onNodeToggled call, in call order, such as "Chapter 1 opened"; the whole list
     * is compared at the end of the test.
     */
    private final List<String> toggles = new ArrayList<>();

    private class Row extends BaseNodeViewBinder {
        Row(View itemView) {
            super(itemView);
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void bindView(TreeNode node) {
            ((TextView) itemView).setText((String) node.getValue());
            // This is set on every bind, so it follows the node rather than the row. With
            // everything open, Chapter 2 sits at position 4, and tapping it must leave five rows
            // and add no toggle.
            node.setItemClickEnable(!"Chapter 2".equals(node.getValue()));
        }

        @Override
        public void onNodeToggled(TreeNode node, boolean expand) {
            toggles.add(node.getValue() + (expand ? " opened" : " closed"));
        }
    }

    /**
     * The caller gives the level, and here it matches the depth: 0 under the root, then 1 for
     * sections and 2 for points.
     */
    private static TreeNode add(TreeNode parent, String value, int level) {
        TreeNode node = new TreeNode(value);
        node.setLevel(level);
        parent.addChild(node);
        return node;
    }

    private static List<String> rows(RecyclerView list) {
        // A fixed 480×2000 layout makes the RecyclerView lay out a view for every item (five at
        // most here), so findViewByPosition finds each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.getLayoutManager().findViewByPosition(i)).getText().toString());
        }
        return rows;
    }

    private static void tap(RecyclerView list, int position) {
        list.getLayoutManager().findViewByPosition(position).performClick();
    }

    @Test
    public void tappingANodeExpandsAndCollapsesItsChildren() {
        TreeNode root = TreeNode.root();
        TreeNode chapter1 = add(root, "Chapter 1", 0);
        TreeNode section = add(chapter1, "Section 1.1", 1);
        add(section, "Point 1.1.1", 2);
        add(chapter1, "Section 1.2", 1);
        add(add(root, "Chapter 2", 0), "Section 2.1", 1);
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = (RecyclerView) new TreeView(root, activity, (view, level) -> new Row(view)).getView();
        activity.setContentView(list);

        assertEquals(asList("Chapter 1", "Chapter 2"), rows(list));
        tap(list, 0);
        assertEquals(asList("Chapter 1", "Section 1.1", "Section 1.2", "Chapter 2"), rows(list));
        tap(list, 1);
        assertEquals(asList("Chapter 1", "Section 1.1", "Point 1.1.1", "Section 1.2", "Chapter 2"), rows(list));
        tap(list, 0);
        assertEquals(asList("Chapter 1", "Chapter 2"), rows(list));
        // Reopening Chapter 1 shows Point 1.1.1 again, because Section 1.1 kept its open state
        // while hidden. No new toggle is logged for Section 1.1.
        tap(list, 0);
        assertEquals(asList("Chapter 1", "Section 1.1", "Point 1.1.1", "Section 1.2", "Chapter 2"), rows(list));
        tap(list, 4);
        assertEquals(5, rows(list).size());
        assertEquals(asList("Chapter 1 opened", "Section 1.1 opened", "Chapter 1 closed", "Chapter 1 opened"), toggles);
    }
}
