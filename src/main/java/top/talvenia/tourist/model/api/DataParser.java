/*
 * Copies fields from API responses and push payloads into local table objects. Each method writes
 * straight into a target object supplied by the caller, one setter per field. Null handling
 * differs per method: parsePayOrderInfo logs and leaves the target untouched, the message and
 * personal parsers return silently, and the history parser has no check. convertScore turns a
 * rating sum and count into a one-decimal average for the personal info score.
 */
package top.talvenia.tourist.model.api;

import java.util.Locale;

import top.talvenia.tourist.controller.receiver.xg.OrderPayPush;
import top.talvenia.tourist.model.api.response.GetMessageResponse;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponseUserInfo;
import top.talvenia.tourist.model.api.response.OrdersResponseDataOrderInfo;
import top.talvenia.tourist.model.datebase.tables.MessageCenterInfo;
import top.talvenia.tourist.model.datebase.tables.MyHistoryOrderInfo;
import top.talvenia.tourist.model.datebase.tables.PayOrderInfo;
import top.talvenia.tourist.model.datebase.tables.PersonalInfo;
import top.talvenia.tourist.utils.LogU;

/**
 * 将接口返回的数据解析到本地数据对象中
 */
public class DataParser {
    private static final String LOG_TAG = DataParser.class.getSimpleName();

    /**
     * The amount comes from the push object itself; every other field comes from its nested order,
     * which is why a null order is rejected along with null arguments.
     */
    public static void parsePayOrderInfo(OrderPayPush orderPayPush, PayOrderInfo payOrderInfo){
        if(orderPayPush == null || payOrderInfo == null || orderPayPush.getOrder() == null){
            LogU.e(LOG_TAG,"orderPayPush == null || payOrderInfo == null || orderPayPush.getOrder() == null");
        }
        else{
            payOrderInfo.setAmount(orderPayPush.getAmount());
            payOrderInfo.setOrderId(orderPayPush.getOrder().getOrderid());
            payOrderInfo.setDescription(orderPayPush.getOrder().getDescription());
            payOrderInfo.setDuration(orderPayPush.getOrder().getDuration());
            payOrderInfo.setCouponList(orderPayPush.getOrder().getCoupon());
            payOrderInfo.setDateTime(orderPayPush.getOrder().getDatetime());
            payOrderInfo.setGuidePhone(orderPayPush.getOrder().getGuidephone());
            payOrderInfo.setSafetypay(orderPayPush.getOrder().getSafetypay());
            payOrderInfo.setServicepay(orderPayPush.getOrder().getServicepay());
            payOrderInfo.setExtrapay(orderPayPush.getOrder().getExtrapay());
        }
    }

    /**
     * With a null argument, the first setter call throws NullPointerException.
     */
    public static void parseHistoryOrderInfo(OrdersResponseDataOrderInfo ordersResponseDataOrderInfo, MyHistoryOrderInfo myHistoryOrderInfo){
        myHistoryOrderInfo.setMoney(ordersResponseDataOrderInfo.getMoney());
        myHistoryOrderInfo.setDuration(ordersResponseDataOrderInfo.getDuration());
        myHistoryOrderInfo.setDescription(ordersResponseDataOrderInfo.getDescription());
        myHistoryOrderInfo.setStatus(ordersResponseDataOrderInfo.getStatus());
        myHistoryOrderInfo.setGuideComment(ordersResponseDataOrderInfo.getGuidecomment());
        myHistoryOrderInfo.setGuidePhone(ordersResponseDataOrderInfo.getGuidephone());
        myHistoryOrderInfo.setStartPosition(ordersResponseDataOrderInfo.getStart_position());
        myHistoryOrderInfo.setEndPosition(ordersResponseDataOrderInfo.getEnd_position());
        //行程路线图
        if(ordersResponseDataOrderInfo.getTrip_map_pic()!=null) {
            myHistoryOrderInfo.setSmallUrl(ordersResponseDataOrderInfo.getTrip_map_pic().getSmallurl());
            myHistoryOrderInfo.setBigUrl(ordersResponseDataOrderInfo.getTrip_map_pic().getBigurl());
        }
        //订单号
        myHistoryOrderInfo.setOrderId(ordersResponseDataOrderInfo.getOrderid());
        //下单时间
        myHistoryOrderInfo.setDateTime(ordersResponseDataOrderInfo.getDatetime());
        //优惠券使用情况
        myHistoryOrderInfo.setCouponList(ordersResponseDataOrderInfo.getCoupon());
        //安全费用
        myHistoryOrderInfo.setSafetyPay(ordersResponseDataOrderInfo.getSafetypay());
        //服务费用
        myHistoryOrderInfo.setServicePay(ordersResponseDataOrderInfo.getServicepay());
        //额外费用
        myHistoryOrderInfo.setExtraPay(ordersResponseDataOrderInfo.getExtrapay());
        //支付方式
        myHistoryOrderInfo.setPayType(ordersResponseDataOrderInfo.getPaytype());
        //司导类型
        myHistoryOrderInfo.setGuideType(ordersResponseDataOrderInfo.getGuidetype());
        //导游评分
        myHistoryOrderInfo.setGuideScore(ordersResponseDataOrderInfo.getGuidescore());
        myHistoryOrderInfo.setGuideName(ordersResponseDataOrderInfo.getGuidename());
        myHistoryOrderInfo.setGuideIconUrl(ordersResponseDataOrderInfo.getGuide_head_pic());
    }

    /**
     * Returns without changes when either argument is null.
     */
    public static void parseMessageInfo(GetMessageResponse.GetMessageResponseDataInfo responseInfo, MessageCenterInfo info){
        if(responseInfo==null || info==null)
            return;
        info.setTitle(responseInfo.getTitle());
        info.setContent(responseInfo.getContent());
        info.setTime(responseInfo.getDatetime());
        info.setImageUrl(responseInfo.getImageurl());
        info.setDetailUrl(responseInfo.getDetailurl());
        info.setMsgType(responseInfo.getMsgtype());
        info.setId(responseInfo.getId());
    }

    /**
     * Returns without changes when either argument is null.
     */
    public static void parsePersonalInfo(GetPersonalInfoResponseUserInfo responseInfo, PersonalInfo info){
        if(responseInfo==null || info==null)
            return;
        info.setName(responseInfo.getName());
        info.setAge(responseInfo.getAge());
        info.setEmail(responseInfo.getEmail());
        info.setSex(responseInfo.getSex());
        info.setUserAvater(responseInfo.getUser_head_pic());
        info.setPhone(responseInfo.getPhone());
        // The stored score is the average rating derived from the total and the count, not the raw
        // total.
        info.setScore(convertScore(responseInfo.getScoresum(), responseInfo.getScorenum()));
        info.setBirthDate(responseInfo.getBirthdate());

    }

    /**
     * Averages sum over count and rounds to one decimal through string formatting, e.g. 14/3 =
     * 4.666… formats as "4.7" and parses back to 4.7. A zero count, or a zero sum even with
     * ratings present, returns 5.0.
     */
    public static float convertScore(int scoreSum, int scoreNum){
        float score = 0.0f;
        if(scoreNum!=0&&scoreSum!=0){
            float temp = scoreSum*1.0f/scoreNum;
            // Multiplying by 100 and dividing by 100 leaves the value unchanged apart from float
            // rounding.
            score = temp*100/100;
            //保留1位有效小数
            score = Float.valueOf(String.format(Locale.US, "%.1f",score));
            return score;
        }
        else{
            //无评分时默认5分
            score = 5.0f;
            return score;
        }
    }
}
