package telteria.apps.nordelia.utils.customViews;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface OnOtpCompletionListener {

    /**
     * Called to notify that the OTP editing is done by the user
     * @param otpText Current OTP being typed
     */
    void onOtpCompleted(String otpText);
}
