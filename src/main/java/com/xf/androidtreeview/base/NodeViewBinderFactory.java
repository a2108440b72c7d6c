package com.xf.androidtreeview.base;

import android.view.View;

/** Makes the row binder of a view type (a node's level); TreeView calls it once with a bare view to learn the layout. */
public interface NodeViewBinderFactory {

    BaseNodeViewBinder getNodeViewBinder(View view, int viewType);
}
