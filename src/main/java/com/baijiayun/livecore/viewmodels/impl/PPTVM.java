/*
 * Contract for a PPT page view model that is started and stopped, turns scroll data into page
 * changes, and pushes document lists and page updates to a fragment callback.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;

import java.util.List;

public interface PPTVM {

  void start();

  void stop();

  void changePage(String scrollData, int maxPage);

  int getCurrentPage(String scrollData);

  interface LPPPTFragmentInterface {

    void initDocList(List<LPDocListViewModel.DocModel> docModels);

    void setMaxPage(int maxPage);

    void updatePage(int index, boolean isVideo);

    void updatePCPage(LPResRoomPageChangeModel model, boolean isVideo);

  }


}
