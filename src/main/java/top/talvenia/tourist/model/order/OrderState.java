/*
 * Process-wide holder of the current order status code, created on the first getIntance call; all
 * reads and writes synchronize on the instance.
 */
package top.talvenia.tourist.model.order;

/**
 * 记录用户当前的状态
 */
public class OrderState {
    private static OrderState inst;
    /**
     * Stays ORDER_UNKOWN until setOrderState is first called.
     */
    private int currentState = Constants.ORDER_UNKOWN;

    public static synchronized OrderState getIntance(){
        if(inst == null){
            inst = new OrderState();
        }

        return inst;
    }

    public synchronized void setOrderState(int orderState){
        currentState = orderState;
    }

    public synchronized int getOrderState(){
        return currentState;
    }
}
