/*
 * Works out whether the user has the premium subscription from three sources and records the
 * answer in SharedPreferencesUtils and the TelteriaApplication paid flag. startOurProcess runs the
 * steps in order: cached backend subscriptions, then a backend query, then a store check. The
 * store check goes through the BillingManager kept on the activity, creating it if needed, and
 * polls owned purchases on a timer. When the store reports a successful purchase whose payload
 * does not name a different user, the app is marked paid and a due date one month after the
 * purchase is sent to the backend.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import telteria.apps.nordelia.TelteriaApplication;
import telteria.apps.nordelia.utils.CachingUtils;
import telteria.apps.nordelia.utils.SharedPreferencesUtils;
import telteria.apps.nordelia.utils.billingUtils.BillingManager;
import telteria.apps.nordelia.view.BaseActivity;

import nordelia.telteria.net.service.store.response.SubscribeResponse;
import nordelia.telteria.net.service.store.response.UserProfileResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BillingHelper {
    /**
     * A null activity does nothing. When a BillingManager already exists, polling starts at once.
     * Otherwise a new manager is created, and polling starts 100 ms after its init succeeds. An
     * init failure is only logged.
     */
    public static void checkCurrentAppStatusAndSyncWithBackEnd(BaseActivity baseActivity) {
        System.out.println("payment: store checking BillingHelper.checkCurrentAppStatusAndSyncWithBackEnd");
        if (baseActivity != null) {

            if (baseActivity.billingManager != null) {

                System.out.println("payment: store checking BillingHelper..ProfileView.onViewCreated : the billing manager is not null, so " +
                        "no need");

                checkCurrentSubscriptionValues(baseActivity);
            } else {

                // The field is assigned before init finishes, so a second call made during init
                // takes the non-null branch and polls right away.
                baseActivity.billingManager = new BillingManager(baseActivity, new BillingManager.OnInitInterface() {
                    @Override
                    public void onInitSuccess() {
                        System.out.println("payment: store checking BillingHelper..BillingHelper.onInitSuccess");

                        // The no-argument Handler posts to the Looper of the thread that runs
                        // onInitSuccess.
                        Handler handler = new Handler();

                        handler.postDelayed(() -> checkCurrentSubscriptionValues(baseActivity), 100);


                    }

                    @Override
                    public void onInitFail() {
                        System.out.println("payment: store checking BillingHelper..ProfileView.onInitFailure");
                    }
                });
            }


        }
    }

    /**
     * The three callbacks set the state differently. Not subscribed writes false to preferences
     * but leaves the application paid flag unchanged. Already subscribed writes true and sets the
     * flag. An error changes neither.
     */
    public static void checkCurrentAppStatusFromTheBackEnd(BaseActivity baseActivity) {
        System.out.println("payment: backend Check  BillingHelper.checkCurrentAppStatusFromTheBackEnd");

        //check from the backend


        BillingHelperConnection.INSTANCE.getUserSubscription(baseActivity, 0, new BillingHelperConnection.OnGettingSubscriptionDetails() {
            @Override
            public void onNotSubscribed() {
                System.out.println("payment: backend check BillingHelper.onNotSubscribed, wait for the Store to show the result");
                SharedPreferencesUtils.INSTANCE.savePayment(false, baseActivity);
            }

            @Override
            public void onAlreadySubscribed() {
                System.out.println("payment: backend check BillingHelper.onAlreadySubscribed");
                SharedPreferencesUtils.INSTANCE.savePayment(true, baseActivity);
                TelteriaApplication.Companion.setPaid(true);
            }

            @Override
            public void onError(@Nullable String error) {
                System.out.println("payment: backend check BillingHelper.onError");
            }
        }, "");
    }

    /**
     * The timer runs for 7500 ms with a 1000 ms tick, so onTick reloads the owned purchases about
     * once a second. When the timer ends, onFinish reads the subscription details for the premium
     * product id once.
     */
    private static void checkCurrentSubscriptionValues(BaseActivity baseActivity) {

        new CountDownTimer(7500, 1000) {

            public void onTick(long millisUntilFinished) {

                System.out.println("payment: store checking BillingManager : ProfileView" +
                        ".onTick " +
                        ": call the " +
                        "request");
                baseActivity.billingManager.getBp().loadOwnedPurchasesFromGoogle();
            }

            public void onFinish() {

                TransactionDetails transactionDetails = baseActivity.billingManager.getBp().getSubscriptionTransactionDetails("telteria.apps.nordelia.premium_subscription");

                logTransactionDetails(baseActivity, transactionDetails);

                // Every link in the chain is checked for null; only a purchase state of
                // PurchasedSuccessfully goes on to the user check.
                if (transactionDetails != null && transactionDetails.purchaseInfo != null && transactionDetails.purchaseInfo.purchaseData != null && transactionDetails.purchaseInfo.purchaseData.purchaseState != null && transactionDetails.purchaseInfo.purchaseData.purchaseState.equals(PurchaseState.PurchasedSuccessfully)) {
                    System.out.println("payment: store checking BillingHelper.onFinish tranaction details found");

                    // Payment is saved as true here, before the user check, so the preference
                    // stays true even when the check below finds another user.
                    SharedPreferencesUtils.INSTANCE.savePayment(true, baseActivity);
                    try {


                        // This one format is used both for the log line and for the due date sent
                        // to the backend.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
                        try {
                            System.out.println("payment: store checking BillingHelper.onFinish : send this = " + dateFormat.format(transactionDetails.purchaseInfo.purchaseData.purchaseTime));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        // The id comes from the cached profile; any exception while reading it
                        // leaves userId null.
                        String userId = null;

                        try {
                            userId = CachingUtils.INSTANCE.getProfile(baseActivity).getUser().getId();
                            System.out.println("payment: store checking userId = " + userId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            System.out.println("payment: store checking userId = null");
                        }

                        String payloadUserId = null;
                        try {
                            // The payload loses its prefix, so a payload of the prefix followed by
                            // 42 gives 42. A null payload throws inside the try and leaves
                            // payloadUserId null.
                            payloadUserId = transactionDetails.purchaseInfo.purchaseData.developerPayload.replaceAll("subs:telteria.apps.nordelia.premium_subscription:", "");
                            System.out.println("payment: store checking Payload userId = " + payloadUserId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            System.out.println("payment: store checking Payload userId = null");
                        }


                        // The ids count as matching when they are equal ignoring case, and also
                        // when either one is null. Only two non-null ids that differ stop the
                        // backend update.
                        boolean plaidAndUserMatching = false;

                        if (payloadUserId != null && userId != null && payloadUserId.equalsIgnoreCase(userId)) {
                            System.out.println("payment: store checking BillingHelper.onFinish userId == transaction payload");
                            plaidAndUserMatching = true;
                        } else if (userId == null || payloadUserId == null) {
                            System.out.println("payment: store checking BillingHelper.onFinish userId == null || transaction payload == null");
                            plaidAndUserMatching = true;
                        } else {
                            System.out.println("payment: store checking BillingHelper.onFinish else, so another user");
                            plaidAndUserMatching = false;
                        }


                        if (plaidAndUserMatching) {
                            if (transactionDetails.purchaseInfo.purchaseData.purchaseTime != null) {


                                // The due date is the purchase time plus one calendar month.
                                // Calendar clamps the day, so a purchase on the 31st followed by a
                                // 30-day month lands on the 30th.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(transactionDetails.purchaseInfo.purchaseData.purchaseTime);
                                calendar.add(Calendar.MONTH, 1);

                                SharedPreferencesUtils.INSTANCE.savePayment(true, baseActivity);
                                TelteriaApplication.Companion.setPaid(true);
                                System.out.println("payment: store checking BillingHelper.onFinish : send subscription from Google play");

                                BillingHelperConnection.INSTANCE.sendSubscriptionToTheBackend(dateFormat.format(calendar.getTime()), baseActivity, 0, false, null, "");
                            } else {
                                // With no purchase time, the due date is one month from the
                                // current device time instead.
                                System.out.println("payment: store checking BillingHelper.onFinish : send subscription from local calendar");
                                SharedPreferencesUtils.INSTANCE.savePayment(true, baseActivity);
                                TelteriaApplication.Companion.setPaid(true);
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.MONTH, 1);
                                BillingHelperConnection.INSTANCE.sendSubscriptionToTheBackend(dateFormat.format(calendar.getTime()), baseActivity, 0, false, null, "");
                            }
                        }

                    } catch (Exception ex) {
                        // An exception anywhere in this block is only logged, and the payment
                        // preference saved earlier stays true.
                        System.out.println("payment: store checking BillingHelper.onFinish : send subscription carsh happened =" + ex.toString());
                        ex.printStackTrace();
                    }


                } else {
                    // No state is changed, so an earlier true preference or paid flag stays as it
                    // was.
                    System.out.println("payment: store checking BillingHelper.onFinish : transaction details not found and here we don't need to do any thing");
                }

            }
        }.start();
    }

    /**
     * Runs for logging only. It calls loadOwnedPurchasesFromGoogle and
     * getSubscriptionTransactionDetails again, and a null purchaseInfo throws at its first
     * dereference, which skips the remaining lines through the catch.
     */
    private static void logTransactionDetails(BaseActivity baseActivity, TransactionDetails purchaseInfo) {
        try {
            System.out.println("payment: BillingManager : ProfileView" +
                    ".onFinish : end of the request the request = " + baseActivity.billingManager.getBp().loadOwnedPurchasesFromGoogle());
            System.out.println("payment: BillingManager : ProfileView" +
                    ".onFinish :getSubscriptionTransactionDetails = " + baseActivity.billingManager.getBp().getSubscriptionTransactionDetails("telteria.apps.nordelia.premium_subscription"));
            System.out.println("payment: BillingHelper.onFinish purchaseInfo= " + purchaseInfo.toString());


            System.out.println("payment: BillingHelper.onFinish toString= " + purchaseInfo.toString().toString());
            System.out.println("payment: BillingHelper.onFinish purchaseInfo.responseData= " + purchaseInfo.purchaseInfo.responseData.toString());
            System.out.println("payment: BillingHelper.onFinish = " + purchaseInfo.purchaseInfo.purchaseData.purchaseTime.toString());
            System.out.println("payment: BillingHelper.onFinish = " + purchaseInfo.purchaseInfo.purchaseData.purchaseState.toString());
            System.out.println("payment: BillingHelper.onFinish = " + purchaseInfo.purchaseInfo.purchaseData.autoRenewing);
            // the purchase token itself is not logged
            System.out.println("payment: BillingHelper.onFinish purchaseToken present = " + (purchaseInfo.purchaseInfo.purchaseData.purchaseToken != null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The context must be a BaseActivity, because it is cast to one. A null response only logs.
     * The cache check runs first, so a valid cached due date can set the paid flag before the
     * backend and store checks run.
     */
    public static void startOurProcess(@NotNull Context startActivity, UserProfileResponse response) {
        if (response != null) {

            loadCachedData(startActivity);

            System.out.println("payment: BillingHelper.startOurProcess, the user found and get the " +
                    "result");
            BaseActivity baseActivity = (BaseActivity) startActivity;
            checkCurrentAppStatusFromTheBackEnd(baseActivity);
            checkCurrentAppStatusAndSyncWithBackEnd(baseActivity);
        } else {
            System.out.println("payment: BillingHelper.startOurProcess, the user not found");

        }
    }

    /**
     * Scans the cached subscriptions and stops at the first one whose due date is not yet past,
     * setting the paid flag. It never sets the flag to false, and an empty or missing cache
     * changes nothing.
     */
    private static void loadCachedData(@NotNull Context context) {
        System.out.println("CachedBillingHelper.loadCachedData: check them");

        ArrayList<SubscribeResponse> myResponse = CachingUtils.INSTANCE.getBillingUserSubscription(context);

        if (myResponse != null && myResponse.size() > 0) {
            System.out.println("CachedBillingHelper.loadCachedData: check next");
            for (int i = 0; i < myResponse.size(); i++) {

                System.out.println("CachedBillingHelper.loadCachedData: check next "+i);

                // A null or empty due date skips the entry and does not stop the loop.
                if (myResponse.get(i).getSubscriptionDueDate() != null && myResponse.get(i).getSubscriptionDueDate().length() > 0) {


                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);

                        Calendar calendar = Calendar.getInstance();
                        // A due date not in the yyyy-MM-dd HH:mm:ss form makes parse throw. The
                        // catch logs it and the loop goes on to the next entry.
                        calendar.setTime(dateFormat.parse(myResponse.get(i).getSubscriptionDueDate()));

                        Calendar currentTime = Calendar.getInstance();

                        // The comparison uses <=, so a due date exactly equal to the current time
                        // still counts as paid.
                        if (currentTime.getTimeInMillis() <= calendar.getTimeInMillis()) {
                            System.out.println("CachedBillingHelper.loadCachedData: check next "+i+" , the user is paid to ==> " + myResponse.get(i).getSubscriptionDueDate());
                            TelteriaApplication.Companion.setPaid(true);
                            return;
                        }else {
                            System.out.println("CachedBillingHelper.loadCachedData: check next "+i+" , the user is paid to ==> not paid");
                        }


                    } catch (Exception ex) {

                        ex.printStackTrace();
                        System.out.println("CachedBillingHelper.loadCachedData: check next "+i+" , the user is paid to ==> crashes");

                    }


                } else {
                    System.out.println("CachedBillingHelper.loadCachedData: check next "+i+" , the user is paid to ==> exprire date not found");
                }


            }
        } else {
            System.out.println("CachedBillingHelper.loadCachedData: cache not found");
        }
    }
}
