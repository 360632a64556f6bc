/*
 * Drives the confirmation screen under Robolectric against ConfirmationService, whose inbox
 * collects every code that is sent. Each test signs in a number and clears the inbox first, then
 * opens the activity through open(), which runs the paused main looper once so that posted work
 * settles. Time moves only through idleFor, so the countdown and expiry are checked at exact
 * seconds. The helpers write and read the four code fields in order, and the broadcast tests send
 * the SMS retrieval intents of both Play services and HMS.
 */
package com.sysabex.gollercepte.view.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.tikle.sysabexGollerCepte.network.services.entertainment.ConfirmationService.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.huawei.hms.support.sms.common.ReadSmsConstant;
import com.sysabex.gollercepte.receiver.GmsSmsBroadcastReceiver;
import com.tikle.sysabexGollerCepte.R;
import com.tikle.sysabexGollerCepte.network.AuthenticationManager;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationActivityTest {
  /**
   * The four one-digit fields in screen order; type and assertCode match them to the code by
   * position.
   */
  private static final int[] CODE_IDS = {R.id.edtCode1, R.id.edtCode2, R.id.edtCode3, R.id.edtCode4};
  /**
   * Set by open(), so the view helpers read whichever activity was opened last.
   */
  private ActivityController<ConfirmationActivity> controller;

  @Before
  public void signIn() {
    // inbox is static and outlives each test, so without this its counts would include SMS from
    // earlier tests; the codes map is not cleared, but every open() requests a new code and
    // overwrites the entry.
    inbox.clear();
    signIn("5321234567");
  }

  private void signIn(String phone) {
    // Writes the shared session, which the fragment reads on every request, so a new sign-in takes
    // effect at the next open().
    AuthenticationManager.getInstance().getSession().setUserName(phone);
  }

  private ConfirmationActivity open() {
    // setup() runs create, start, resume and visible, so the fragment has already requested a code
    // when it returns.
    controller = Robolectric.buildActivity(ConfirmationActivity.class).setup();
    // Runs the tasks already due on the paused main looper without moving its clock.
    idleFor(0);
    return controller.get();
  }

  private void idleFor(long seconds) {
    // Moves the main looper's clock forward and runs every task due by then, which is how the
    // countdown ticks fire.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private TextView view(int id) {
    return controller.get().findViewById(id);
  }

  private String text(int id) {
    return view(id).getText().toString();
  }

  private void type(String code) {
    // Sets one character per field, starting at the first; fields past the code's length keep
    // their text. For "12" only edtCode1 and edtCode2 change.
    for (int i = 0; i < code.length(); i++) view(CODE_IDS[i]).setText(code.substring(i, i + 1));
  }

  private void assertCode(String code) {
    // Expects field i to hold character i and the rest to be empty, so assertCode("") checks that
    // all four fields are cleared.
    for (int i = 0; i < CODE_IDS.length; i++) assertEquals(i < code.length() ? code.substring(i, i + 1) : "", text(CODE_IDS[i]));
  }

  private void assertFieldsEnabled(boolean enabled) {
    for (int id : CODE_IDS) assertEquals(enabled, view(id).isEnabled());
  }

  private String lastSmsCode() {
    // Strips every non-digit from the newest SMS: "Your confirmation code is 4821" gives "4821".
    // An empty inbox makes get(-1) throw.
    return inbox.get(inbox.size() - 1).replaceAll("\\D", "");
  }

  @Test
  public void openingShowsMaskedPhoneFetchesCodeAndFocusesFirstField() {
    open();
    assertEquals("Phone: 532****67", text(R.id.tvPhone));
    // Exactly one SMS shows that opening requested exactly one code.
    assertEquals(1, inbox.size());
    // requestCode draws from 1000 to 9999, so the code always has four digits.
    assertTrue(lastSmsCode().matches("\\d{4}"));
    // 120 s less the 30 ms that opening takes
    assertEquals("01:59", text(R.id.tvTimer));
    assertTrue(view(R.id.edtCode1).isFocused());
    // Send stays disabled until all four fields hold a digit.
    assertFalse(view(R.id.tvbSend).isEnabled());

    // A short number gets a different mask and an empty one shows nothing; each open() builds a
    // new activity that reads the updated session.
    signIn("53212");
    open();
    assertEquals("Phone: 5** *** ** **", text(R.id.tvPhone));
    signIn("");
    open();
    assertEquals("", text(R.id.tvPhone));
  }

  @Test
  public void typingMovesFocusToNextEmptyFieldAndEnablesSendWhenFull() {
    open();
    type("12");
    // After two digits, focus moves to the first empty field, the third.
    assertTrue(view(R.id.edtCode3).isFocused());
    assertFalse(view(R.id.tvbSend).isEnabled());
    type("1234");
    assertTrue(view(R.id.tvbSend).isEnabled());
    // Clearing a middle field pulls focus back to it and disables Send again.
    view(R.id.edtCode2).setText("");
    assertTrue(view(R.id.edtCode2).isFocused());
    assertFalse(view(R.id.tvbSend).isEnabled());
  }

  @Test
  public void wrongCodeClearsFieldsAndRightCodeEndsScreenWithOk() {
    ConfirmationActivity activity = open();
    int code = Integer.parseInt(lastSmsCode());
    // Types a different four-digit code: the right one plus one, with 9999 wrapping to 1000, so
    // 4821 gives 4822.
    type(String.valueOf(code == 9999 ? 1000 : code + 1));
    view(R.id.tvbSend).performClick();
    // A rejected code keeps the screen open and empties all the fields.
    assertFalse(activity.isFinishing());
    assertCode("");
    type(String.valueOf(code));
    view(R.id.tvbSend).performClick();
    // The right code finishes the activity, and the fragment sets RESULT_OK before calling
    // finish().
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  @Test
  public void sendAgainClearsFieldsFetchesNewCodeAndRestartsCountdown() {
    open();
    idleFor(30);
    // The timer read 01:59 on opening, so 30 seconds later it reads 01:29.
    assertEquals("01:29", text(R.id.tvTimer));
    type("1234");
    view(R.id.tvbSendAgain).performClick();
    // Lets the work posted by the click run before the checks.
    idleFor(0);
    assertCode("");
    assertTrue(view(R.id.edtCode1).isFocused());
    assertFalse(view(R.id.tvbSend).isEnabled());
    // A second SMS shows that a new code was requested.
    assertEquals(2, inbox.size());
    // Unlike on opening, the restarted countdown shows the full two minutes.
    assertEquals("02:00", text(R.id.tvTimer));
  }

  @Test
  public void timeoutDisablesInputsAndItsDialogSendsAgainOrCloses() {
    open();
    type("12");
    // Idling for the full validity of 120 s runs the countdown out.
    idleFor(CODE_VALID_SECONDS);
    assertFieldsEnabled(false);
    assertFalse(view(R.id.tvbSend).isEnabled());
    // getLatestDialog returns the most recently created dialog, here the expiry one.
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The text must equal EXPIRED_MESSAGE, which requestCode puts in every response.
    assertEquals(EXPIRED_MESSAGE, ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
    // Send again in the dialog closes it, requests a second code and unlocks the emptied fields.
    dialog.findViewById(R.id.tvbSendDialog).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(2, inbox.size());
    assertCode("");
    assertFieldsEnabled(true);
    assertTrue(view(R.id.edtCode1).isFocused());

    // A second full period expires the new code, and this time the dialog is closed with its close
    // button.
    idleFor(CODE_VALID_SECONDS);
    dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.imgbClose).performClick();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void gmsConsentIntentIsStartedAndItsSmsFillsTheFields() {
    PackageInfo playServices = new PackageInfo();
    playServices.packageName = "com.google.android.gms";
    // Installing a package named com.google.android.gms makes isGooglePlayServicesAvailable return
    // true.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    ConfirmationActivity activity = open();
    // get(0) takes the first registered receiver; the screen registers only one, as the last test
    // checks.
    var receiver = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().get(0);
    assertTrue(receiver.getBroadcastReceiver() instanceof GmsSmsBroadcastReceiver);
    // The receiver accepts only broadcasts from holders of the Play services send permission.
    assertEquals(SmsRetriever.SEND_PERMISSION, receiver.broadcastPermission);

    // A retrieval broadcast without EXTRA_CONSENT_INTENT makes the receiver report failure, so no
    // activity is started.
    Intent retrieved = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
    activity.sendBroadcast(retrieved, SmsRetriever.SEND_PERMISSION);
    idleFor(0);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());

    Intent sms = new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code 48215");
    // Runs the same consent flow twice, once declined and once accepted.
    for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
      Intent consent = new Intent("consent");
      activity.sendBroadcast(new Intent(retrieved).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent), SmsRetriever.SEND_PERMISSION);
      idleFor(0);
      IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      // The consent intent is expected to start with request code 1.
      assertEquals(1, started.requestCode);
      // filterEquals compares action, data, type, class and categories but not extras, so the
      // "consent" action identifies the intent.
      assertTrue(consent.filterEquals(started.intent));
      // Returns the consent result with the SMS text attached; only RESULT_OK may fill the fields.
      shadowOf(activity).receiveResult(started.intent, result, sms);
      // "Your code 48215" leaves only its first four digits, 4821, in the fields.
      assertCode(result == Activity.RESULT_OK ? "4821" : "");
    }
  }

  @Test
  public void hmsBroadcastFillsTheFieldsWithoutPlayServices() {
    // No com.google.android.gms package is installed here, so the screen is expected to listen for
    // the HMS broadcast.
    ConfirmationActivity activity = open();
    for (String code : new String[] {"", "7394"}) {
      // "Code 123 7394" fills the fields with 7394, while "Code 123 " fills nothing, because the
      // three-digit 123 is never taken as a code.
      activity.sendBroadcast(new Intent("com.huawei.hms.auth.api.phone.SMS_RETRIEVED").putExtra(ReadSmsConstant.EXTRA_SMS_MESSAGE, "Code 123 " + code));
      idleFor(0);
      assertCode(code);
    }
  }

  @Test
  public void leavingTheScreenUnregistersTheReceiver() {
    ConfirmationActivity activity = open();
    assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    // Replacing the fragment while keeping it on the back stack destroys its view but not the
    // fragment, so the receiver must be unregistered by then.
    activity.getFragmentManager().beginTransaction().replace(android.R.id.content, new android.app.Fragment()).addToBackStack(null).commit();
    // commit() only schedules the transaction, and idling runs it.
    idleFor(1);
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
  }
}
