/*
 * One listener class serves the profile settings buttons, and the action code fixed at
 * construction picks the branch. The password, name and delete dialogs are built on first use,
 * stored in ProfileFragment fields and reused later. Their buttons get new instances with other
 * codes: the password dialog uses 7 to cancel and 8 to submit, and the delete dialog uses 9 to
 * dismiss and 1 to confirm. Codes 1, 7, 8 and default therefore need a dialog that 0 or 5 has
 * already built. Other codes copy the referral code, pick an avatar, change the name or log out.
 */
package app.offers;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.account.listeners.FormClickListener;
import app.bridge.AppInfo;
import app.bridge.MessagingHelper;
import app.bridge.AccountRequest;

import actions.ExtraClickListener;
import handlers.IndexedClickListener;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.helper.Misc;

public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Values 0 to 8 have their own branch; any other value dismisses the delete dialog.
     */
    public final int action;
    public final ProfileFragment fragment;

    public SettingsClickListener(ProfileFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {//Change Password
                // Built once and kept on the fragment, so later clicks only clear the two fields
                // and show it again.
                if (fragment.changePassDialog == null) {
                    //Initialize the Dialog
                    fragment.changePassDialog = Misc.createDialog(fragment.context, R.layout.dialog_change_pass, 0.60f);
                    // Not cancelable, so back and outside taps do nothing; only cancel (action 7)
                    // or a valid submit (action 8) closes it.
                    fragment.changePassDialog.setCancelable(false);
                    ((TextView)fragment.changePassDialog.findViewById(R.id.dialog_change_pass_titleView)).setText(fragment.getString(R.string.enter_new_pass));
                    ((TextView)fragment.changePassDialog.findViewById(R.id.dialog_change_pass_currT)).setText(fragment.getString(R.string.enter_current_pass));
                    ((TextView)fragment.changePassDialog.findViewById(R.id.dialog_change_pass_newT)).setText(fragment.getString(R.string.enter_new_pass_confirm));
                    fragment.newPassEdit = fragment.changePassDialog.findViewById(R.id.dialog_change_pass_newEdit);
                    fragment.currentPassEdit = fragment.changePassDialog.findViewById(R.id.dialog_change_pass_currEdit);
                    Button cancelBtn = fragment.changePassDialog.findViewById(R.id.dialog_change_pass_cancel);
                    cancelBtn.setText(fragment.getString(R.string.cancl));
                    cancelBtn.setOnClickListener(new SettingsClickListener(fragment, 7));
                    Button updateBtn = fragment.changePassDialog.findViewById(R.id.dialog_change_pass_update);
                    updateBtn.setText(fragment.getString(R.string.change));
                    updateBtn.setOnClickListener(new SettingsClickListener(fragment, 8));
                }

                //Show the Dialog
                fragment.newPassEdit.setText("");
                // Both fields are cleared on every open, so text from an earlier attempt never
                // shows.
                fragment.currentPassEdit.setText("");
                fragment.changePassDialog.show();
                break;
            }
            // Confirm in the delete dialog: closes it, shows the loading dialog and registers the
            // "me/del" request with a ProfileResultCallback built with 0.
            case 1: {
                // Needs the quitDialog built by action 5, the only branch here that attaches
                // action 1.
                fragment.quitDialog.dismiss();
                Home.loadingDialog.show();
                Context context = fragment.context;
                MessagingHelper.register(context, new AccountRequest(context, "me/del", new ProfileResultCallback(fragment, 0)));
                break;
            }
            case 2: {
                ClipboardManager clipboard = (ClipboardManager) fragment.context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // With no clipboard service, nothing is copied and no toast appears.
                    clipboard.setPrimaryClip(ClipData.newPlainText("Referral Link", fragment.refCodeView.getText()));
                    Toast.makeText(fragment.context, fragment.getString(R.string.ref_code_copied), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3: {//Avatar Upload
                Context activity = fragment.activity;
                AvatarPickCallback pickCallback = new AvatarPickCallback(fragment);
                // The "avatar" preference, read as false when unset, decides whether a reminder
                // comes first; otherwise the picker opens at once.
                if (!Home.prefs.getBoolean("avatar", false)) {
                    //Remind the user before opening the picker
                    Dialog reminderDialog = Misc.createDialog(activity, R.layout.dialog_quit, 0.80f);
                    reminderDialog.setCancelable(false);
                    TextView titleView = reminderDialog.findViewById(R.id.dialog_quit_title);
                    TextView descView = reminderDialog.findViewById(R.id.dialog_quit_desc);
                    titleView.setText(Misc.fromHtml(activity.getString(R.string.reminder)));
                    descView.setText(Misc.fromHtml(activity.getString(R.string.reminder_desc)));
                    // The "no" text goes on the dialog_quit_yes view and "yes" on dialog_quit_no;
                    // the pick callback built above is handed to the "yes" listener.
                    TextView noView = reminderDialog.findViewById(R.id.dialog_quit_yes);
                    noView.setText(activity.getString(R.string.no));
                    noView.setOnClickListener(new IndexedClickListener(reminderDialog, 10));
                    TextView yesView = reminderDialog.findViewById(R.id.dialog_quit_no);
                    yesView.setText(activity.getString(R.string.yes));
                    yesView.setOnClickListener(new ExtraClickListener(4, reminderDialog, pickCallback));
                    reminderDialog.show();
                } else {
                    pickCallback.launchPicker();
                }
                break;
            }
            case 4: {//Name Change
                // Mode 2 is set before the checks below, so in this branch they always take the
                // name texts; FormClickListener is built with 2 as well.
                fragment.mode = 2;
                if (fragment.profileDialog == null) {
                    //Initialize the Dialog
                    fragment.profileDialog = Misc.createDialog(fragment.context, R.layout.dialog_profile, 0.60f);
                    fragment.profileDialog.setCancelable(true);
                    fragment.profileDialog.setCanceledOnTouchOutside(true);
                    TextView titleView = fragment.profileDialog.findViewById(R.id.dialog_profile_titleView);
                    TextView inputView = fragment.profileDialog.findViewById(R.id.dialog_profile_inputView);
                    if (fragment.mode == 2) {
                        titleView.setText(fragment.getString(R.string.change_name));
                        inputView.setText(fragment.getString(R.string.enter_name));
                    } else {
                        titleView.setText(fragment.getString(R.string.change_avatar));
                        inputView.setText(fragment.getString(R.string.enter_avatar_url));
                    }
                    EditText inputEdit = fragment.profileDialog.findViewById(R.id.dialog_profile_inputEdit);
                    Button confirmBtn = fragment.profileDialog.findViewById(R.id.dialog_profile_btn);
                    confirmBtn.setText(fragment.getString(R.string.update));
                    // The confirm listener is attached only when the dialog is first built, bound
                    // to this dialog's input field and button.
                    confirmBtn.setOnClickListener(new FormClickListener(fragment, inputEdit, confirmBtn, 2));
                } else {
                    //update the Dialog Contents
                    TextView titleView = fragment.profileDialog.findViewById(R.id.dialog_profile_titleView);
                    TextView inputView = fragment.profileDialog.findViewById(R.id.dialog_profile_inputView);
                    EditText inputEdit = fragment.profileDialog.findViewById(R.id.dialog_profile_inputEdit);
                    // On later opens the input is cleared and the texts are set again for mode 2.
                    inputEdit.setText("");
                    if (fragment.mode == 2) {
                        titleView.setText(fragment.getString(R.string.change_name));
                        inputView.setText(fragment.getString(R.string.enter_name));
                    }
                }

                //Show the Dialog
                fragment.profileDialog.show();
                break;
            }
            case 5: {
                // Built once; later clicks only show it again.
                if (fragment.quitDialog == null) {
                    //Initialize the Dialog
                    fragment.quitDialog = Misc.createDialog(fragment.context, R.layout.dialog_quit, 0.80f);
                    ((TextView)fragment.quitDialog.findViewById(R.id.dialog_quit_title)).setText(fragment.getString(R.string.are_you_sure));
                    ((TextView)fragment.quitDialog.findViewById(R.id.dialog_quit_desc)).setText(fragment.getString(R.string.delete_acc_desc));
                    fragment.quitDialog.findViewById(R.id.dialog_quit_no).setOnClickListener(new SettingsClickListener(fragment, 9));
                    Button confirm = fragment.quitDialog.findViewById(R.id.dialog_quit_yes);
                    // The confirm button is tinted red with white text to mark the account
                    // deletion.
                    confirm.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                    confirm.setTextColor(Color.WHITE);
                    confirm.setOnClickListener(new SettingsClickListener(fragment, 1));
                }

                //Show the Dialog
                fragment.quitDialog.show();
                break;
            }
            case 6: {//Logout
                // Logout clears the session through AppInfo, opens Login and finishes the host
                // activity, so back does not return here.
                AppInfo.logout(fragment.context);
                fragment.startActivity(new Intent(fragment.context, Login.class));
                fragment.activity.finish();
                break;
            }
            case 7: {
                // Needs the changePassDialog built by action 0, which is the branch that attaches
                // action 7.
                fragment.changePassDialog.dismiss();
                break;
            }
            case 8: {
                // A current password of 7 characters stops at pass_min; one of 8 with a new
                // password of 21 characters stops at pass_max for the new field.
                String currentPass = fragment.currentPassEdit.getText().toString();
                // The current password must be 8 to 20 characters. Each failure shows its own
                // toast and leaves the dialog open.
                // The new password follows the same length rule.
                if (currentPass.isEmpty()) {
                    Toast.makeText(fragment.context, fragment.getString(R.string.enter_pass), Toast.LENGTH_LONG).show();
                } else if (currentPass.length() < 8) {
                    Toast.makeText(fragment.context, fragment.getString(R.string.pass_min), Toast.LENGTH_LONG).show();
                } else if (currentPass.length() > 20) {
                    Toast.makeText(fragment.context, fragment.getString(R.string.pass_max), Toast.LENGTH_LONG).show();
                } else if (fragment.newPassEdit.getText().length() < 8) {
                    Toast.makeText(fragment.context, fragment.getString(R.string.pass_min), Toast.LENGTH_LONG).show();
                } else if (fragment.newPassEdit.getText().length() > 20) {
                    Toast.makeText(fragment.context, fragment.getString(R.string.pass_max), Toast.LENGTH_LONG).show();
                } else {
                    fragment.changePassDialog.dismiss();
                    // Mode becomes 4, and both values go to changePassword joined by "||":
                    // "oldpass1" and "newpass22" give "oldpass1||newpass22".
                    fragment.mode = 4;
                    fragment.changePassword(fragment.currentPassEdit.getText().toString() + "||" + fragment.newPassEdit.getText().toString());
                }
                break;
            }
            default: {
                // Reached by action 9 from the delete dialog's other button, and by any code
                // without its own case.
                fragment.quitDialog.dismiss();
            }
        }
    }
}
