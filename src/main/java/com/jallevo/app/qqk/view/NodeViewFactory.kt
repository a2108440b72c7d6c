/*
 * Picks one row binder class for every node of a tree, chosen by the type fixed when the factory
 * is built. Only ClassScheduleTreeView gets the product id and isBuy values.
 */
package com.jallevo.app.qqk.view

import android.support.v4.app.FragmentActivity
import android.view.View
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.base.BaseNodeViewFactory

class NodeViewFactory(val mContext:FragmentActivity, val type:Int, val productId:String, val isBuy:String) : BaseNodeViewFactory(){

    override fun getNodeViewBinder(view: View, level: Int): BaseNodeViewBinder {
        // The level is not used, so type 1, type 2 and any other type each give one binder class
        // for all levels.
        return when(type){
            1->ClassScheduleTreeView(view, mContext, productId, isBuy)
            2->KnowledgeSiteTreeView(view, mContext)
            else->KnowledgeNodeTreeView(view, mContext)
        }
    }
}
