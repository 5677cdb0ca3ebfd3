/*
 * Builds, on the stub server, a tourist with an ended trip, plus the local payment row PayActivity
 * needs. create() registers a new user and books through GET_GUIDE. It then moves the order
 * through the stub's start and end controls, reads it back from GET_UNFINISHED_ORDER, and stores
 * its amounts, coupons and guide in the PayOrderInfo table. A test then opens PayActivity with
 * payIntent() and checks the server side with stubOrder().
 */
package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static top.talvenia.tourist.StubSession.call;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.BaseParams;
import top.talvenia.tourist.model.api.params.GetOrdersParams;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.OrdersResponse;
import top.talvenia.tourist.model.api.response.OrdersResponseDataOrderInfo;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.PayOrderInfo;

/**
 * A new user (with the stub's coupons) whose trip the stub booked, started and ended; the PayOrderInfo row is
 * saved from Api.GET_UNFINISHED_ORDER the way the map's startPay does, so PayActivity can open on it.
 */
public final class EndedOrder {

    public final String phone;
    public final String orderId;

    private EndedOrder(String phone, String orderId) {
        this.phone = phone;
        this.orderId = orderId;
    }

    /**
     * durationSeconds is passed unchanged to the stub's end control as the length of the trip.
     */
    public static EndedOrder create(int durationSeconds) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String phone = StubSession.newUser("游客");

        // PhoneParams carries only the phone, and Booked reads only the order id from the answer.
        PhoneParams book = new PhoneParams();
        book.phone = phone;
        Booked booked = call(Api.GET_GUIDE, book, Booked.class);
        assertEquals(booked.getMsg(), 0, booked.getCode());
        String orderId = booked.data.orderid;
        StubServer.control("/stub/order/start?orderid=" + orderId);
        StubServer.control("/stub/order/end?orderid=" + orderId + "&duration=" + durationSeconds);

        GetOrdersParams unfinished = new GetOrdersParams();
        unfinished.setPhone(phone);
        OrdersResponse orders = call(Api.GET_UNFINISHED_ORDER, unfinished, OrdersResponse.class);
        // The first unfinished order is used, since this new user has booked only this one. Status
        // 3 is asserted so that an order not in that state fails here, before any row is saved.
        OrdersResponseDataOrderInfo info = orders.getData().getOrderlist().get(0);
        assertEquals(3, info.getStatus());
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setOrderId(orderId);
        payOrderInfo.setAmount(info.getMoney());
        payOrderInfo.setSafetypay(info.getSafetypay());
        payOrderInfo.setServicepay(info.getServicepay());
        payOrderInfo.setExtrapay(info.getExtrapay());
        payOrderInfo.setDuration(info.getDuration());
        payOrderInfo.setDescription(info.getDescription());
        payOrderInfo.setCouponList(info.getCoupon());
        payOrderInfo.setGuidePhone(info.getGuidephone());
        payOrderInfo.setDateTime(info.getDatetime());
        // The row is saved with orderId, the same id that payIntent passes as the order_id extra.
        new BaseDaoObject(app, PayOrderInfo.class).add(payOrderInfo);
        return new EndedOrder(phone, orderId);
    }

    /** The order as the stub keeps it (GET /stub/order). */
    public JsonObject stubOrder() {
        return StubSession.control("/stub/order?orderid=" + orderId);
    }

    public Intent payIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("order_id", orderId);
    }

    static class PhoneParams extends BaseParams {
        String phone;
    }

    /** The order id of Api.GET_GUIDE's answer (the map's own view reads the rest). */
    public static class Booked extends BaseResponse {
        Data data;

        static class Data {
            String orderid;
        }
    }
}
