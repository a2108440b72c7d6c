package com.xf.androidtreeview.base;

/** Base class of the app's binder factories. */
public abstract class BaseNodeViewFactory implements NodeViewBinderFactory {
}
