/*
 * Recommendation result holding an order id, a guide record and a pay-info record.
 */
package top.talvenia.tourist.model.api.response;

public class GuideRecommendResponseData {
    private String orderid;
    private GuideRecommendResponseDataGuideInfo guide;
    private GuideRecommendResponseDataPayInfo payinfo;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public GuideRecommendResponseDataGuideInfo getGuide() {
        return guide;
    }

    public void setGuide(GuideRecommendResponseDataGuideInfo guide) {
        this.guide = guide;
    }

    /**
     * Prints a newline and the order id, then the guide's own text with no label, and leaves
     * payinfo out; for example, orderid "A1" with no guide gives "\norderId:A1".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\norderId").append(":").append(orderid);
        if (guide != null) {
            sb.append(guide.toString());
        }
        return sb.toString();
    }
}
