/*
 * Fills the profile tab from a cached map when LocalStore has one, and otherwise from a network
 * load through refresh, whose ProfileLoadCallback and LocaleInfoHandler end in onLocaleLoaded.
 * Name and password edits both pass through update, which URL-encodes the value onto an account
 * path and hands an AccountRequest to MessagingHelper.register. The reply reaches RequestCallback
 * together with the mode current at that moment, so mode must already be set when update runs. The
 * dialogs and views are shared with the listener and callback classes that hold this fragment.
 */
package app.offers;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.listeners.RequestCallback;
import app.bridge.AppInfo;
import app.bridge.CacheStore;
import app.bridge.LocaleInfoHandler;
import app.bridge.MessagingHelper;
import app.bridge.AccountRequest;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import storage.LocalStore;

/**
 * Profile tab: shows the user's name, avatar and referral code (the user id) and wires the
 * settings actions of SettingsClickListener. The profile is cached under "frag_profile".
 */
public class ProfileFragment extends Fragment {
    public Context context;
    public FragmentActivity activity;
    /** 2 while the name is changed, 4 while the password is changed. */
    public int mode;
    public Dialog changePassDialog, quitDialog, profileDialog, retryDialog, dialog;
    public EditText newPassEdit, currentPassEdit;
    public TextView refCodeView, nameView;
    public ImageView avatarView;
    /**
     * Registered as a field initializer so it exists before the fragment is created, as AndroidX
     * requires; AvatarPickCallback receives the picked media's Uri.
     */
    public final ActivityResultLauncher<PickVisualMediaRequest> sender =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new AvatarPickCallback(this));

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        View view = inflater.inflate(R.layout.frag_profile, container, false);
        // Without a context or activity the bare layout is returned, with no listeners and no
        // data, and the view fields stay null.
        if (context == null || activity == null) {
            return view;
        }
        nameView = view.findViewById(R.id.frag_profile_nameView);
        refCodeView = view.findViewById(R.id.frag_profile_refCodeView);
        refCodeView.setText(AppInfo.getUserId(context));
        avatarView = view.findViewById(R.id.frag_profile_avatarView);
        // With no avatar URL the layout's own image stays.
        if (!TextUtils.isEmpty(Home.avatarUrl)) {
            Picasso.get().load(Home.avatarUrl).into(avatarView);
        }
        view.findViewById(R.id.frag_profile_pass).setOnClickListener(new SettingsClickListener(this, 0));
        view.findViewById(R.id.frag_profile_copyRef).setOnClickListener(new SettingsClickListener(this, 2));
        view.findViewById(R.id.frag_profile_avatar).setOnClickListener(new SettingsClickListener(this, 3));
        view.findViewById(R.id.frag_profile_name).setOnClickListener(new SettingsClickListener(this, 4));
        view.findViewById(R.id.frag_profile_delete).setOnClickListener(new SettingsClickListener(this, 5));
        view.findViewById(R.id.frag_profile_logout).setOnClickListener(new SettingsClickListener(this, 6));

        // A cached map skips the network request and the loading dialog entirely.
        HashMap profile = LocalStore.getMap("frag_profile");
        if (profile == null) {
            refresh();
        } else {
            onLocaleLoaded(profile);
        }
        return view;
    }

    /** Loads the profile; LocaleInfoHandler caches it and calls onLocaleLoaded. */
    public final void refresh() {
        if (!Home.loadingDialog.isShowing()) {
            Home.loadingDialog.show();
        }
        CacheStore.enqueueRequest(context, MessagingHelper.endpoint + AppInfo.paths[21], AppInfo.getAuthToken(context),
                new LocaleInfoHandler(new ProfileLoadCallback(this)));
    }

    public final void onLocaleLoaded(HashMap profile) {
        // Only the name is read from the map; a value that is not a String throws
        // ClassCastException.
        nameView.setText((String) profile.get("name"));
    }

    /** value is "current||new". */
    public final void changePassword(String value) {
        // Uri.encode escapes the separator, so the value "a||b" goes out as me/pass/a%7C%7Cb.
        update("me/pass/", value);
    }

    public final void updateName(String name) {
        update("me/name/", name);
    }

    /** The reply goes to RequestCallback, which acts on mode. */
    public final void update(String path, String value) {
        Home.loadingDialog.show();
        // RequestCallback also gets the raw value, not the encoded one.
        MessagingHelper.register(context, new AccountRequest(context, path + Uri.encode(value), new RequestCallback(mode, this, value)));
    }
}
