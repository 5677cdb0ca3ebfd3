/*
 * Custom event ids, grouped by screen: login, register, pay, evaluate, guide booking, circle,
 * seekbar and settings. The constant names themselves are the ids that get reported, so renaming a
 * constant changes the event that is sent.
 */
package top.talvenia.tourist.model.constants;

/**
 * mta自定义事件的id，上报时用toString()即枚举名
 */
public enum MtaCustomKey {
    // 登录
    login_auto_success,
    login_auto_fail,
    login_manual_success,
    login_manual_fail,
    login_forget_pwd,
    login_quick_register,
    // 注册
    get_sms_code_success,
    get_sms_code_fail,
    register_success,
    register_fail,
    // 支付
    pay_success,
    pay_cancel,
    // 评价
    evaluate_comment,
    evaluate_submit,
    // 预约导游
    book_guide_fail,
    book_guide_cancel_success,
    book_guide_cancel_fail,
    // 旅游圈
    circle_like,
    circle_guide_detail,
    circle_tourist_detail,
    // 筛选条
    seekbar_click,
    seekbar_slide,
    // 设置
    setting_change_avater,
    setting_change_nickname,
    setting_change_sex,
    setting_change_birthday,
    setting_change_email
}
