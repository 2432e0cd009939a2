/*
 * Device-ready callback that appends any reported cards to the order state's cardList, creating
 * the list on first use, then always calls OrderState.onCardsReady, even for a null or empty list.
 * Repeated calls keep appending, so cards reported twice appear twice.
 */
package app.payment;

import java.util.ArrayList;

import order.OrderState;

public final class ReadyCallbackImpl implements DeviceReadyListener {

	public final OrderState controller;

	public ReadyCallbackImpl(OrderState controller) {
		this.controller = controller;
	}

	@Override
	public final void onDeviceReady(ArrayList<CardInfo> list) {
		LogUtils.log("uppay", "deviceReady +++");

		if ((list != null) && (list.size() > 0)) {
			OrderState orderState = this.controller;
			if (orderState.cardList == null) {
				orderState.cardList = new ArrayList<>(list.size());
			}
			controller.cardList.addAll(list);
		}
		
		OrderState.onCardsReady(controller);

		LogUtils.log("uppay", "deviceReady ---");
	}
}
