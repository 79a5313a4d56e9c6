/*
 * Event object that carries the bound phone number, set once by the constructor.
 */
package unnamed;

/**
 * RxBus 事件：用户绑定了手机号
 */
public class PhoneBoundEvent {
    public String phoneNum;

    public PhoneBoundEvent(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
