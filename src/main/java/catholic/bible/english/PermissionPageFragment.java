/*
 * Builds one slide of the intro pager, picking its title, description, icon and background from
 * parallel arrays by the slide index passed in through the arguments. Tapping the slide's button
 * or icon starts the matching step: location, phone-state, overlay or autostart. Permission
 * answers come back through EasyPermissions to the granted and denied callbacks, which log
 * analytics events and show a toast on denial. The application object holds a shared title id.
 * Each slide stores its own title when it becomes visible, replays the title that was stored when
 * it was created, and resets the value to 0 when destroyed. onCreate must run first, because it
 * sets the context, preferences and slide index that every later method reads.
 */
package catholic.bible.english;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * This is a slide of "Intro" slider that shows permissions for phone, location...
 */
public class PermissionPageFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
        LocationHelper.LocationListener {

    /**
     * The four arrays are parallel: index i describes slide i, so they must keep the same length
     * and order. For example, position 2 gives phone_state_title, phone_state_desc and
     * ic_phone_state. Position 0 is the introductory list and position 5 is the finish slide.
     */
    private static final int[] titleResIds = {
            R.string.permissions_subtitle,
            R.string.location_title,
            R.string.phone_state_title,
            R.string.overlay_title,
            R.string.autostart_title,
            R.string.finish_title
    };
    private static final int[] descResIds = {
            R.string.permissions_desc,
            R.string.location_desc,
            R.string.phone_state_desc,
            R.string.overlay_desc,
            R.string.autostart_desc,
            R.string.finish_desc
    };
    private static final int[] iconResIds = {
            R.drawable.ic_list,
            R.drawable.ic_location,
            R.drawable.ic_phone_state,
            R.drawable.ic_overlay,
            R.drawable.ic_start,
            R.drawable.ic_checked
    };
    /**
     * Every slide uses the same gradient, but keeping one entry per slide lets any single slide
     * change its background on its own.
     */
    private static final int[] backgroundResIds = {
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg
    };

    // Properties
    private final Analytics tracker = Analytics.INSTANCE;
    private final AppHelper permissionHelper = AppHelper.INSTANCE;
    /**
     * Only used to cancel pending hideRunnable callbacks in onPause, onDestroy and
     * handleSliderAction.
     */
    private final WeakHandler handler = new WeakHandler(this);

    // Data
    private Runnable hideRunnable;
    /**
     * Index into the resource arrays. It is read from the "slider-position" argument in onCreate
     * and stays 0 when there are no arguments.
     */
    private int sliderPosition;
    /**
     * Title resource id copied from the application in onCreate and replayed by
     * setUserVisibleHint. A value of 0 matches no action.
     */
    private int permissionTitle = 0;
    /**
     * Assigned only once coarse location is held, so it stays null until then, which onStop
     * checks.
     */
    private LocationHelper locationHelper;
    /**
     * Captured in onCreate. Every permission request, toast and tracking call relies on it, so
     * none of them can run before onCreate.
     */
    private Context context;
    private SharedPreferences prefs;

    public PermissionPageFragment() {

    }

    /**
     * The framework re-creates fragments through the empty constructor and restores only the
     * arguments bundle, so the slide index has to travel in the bundle rather than in a
     * constructor parameter.
     */
    public static PermissionPageFragment newInstance(int sliderPosition, int sliderQuantity) {
        PermissionPageFragment fragment = new PermissionPageFragment();

        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putInt("slider-position", sliderPosition);
        args.putInt("slider-quantity", sliderQuantity);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Asks for READ_PHONE_STATE with request code 35 only if it is not already held. When it is
     * already held, nothing happens and no callback fires.
     */
    private void requestPhoneStatePermission(){
        if (!EasyPermissions.hasPermissions(context,
                Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(
                    context,
                    this,
                    35,
                    Manifest.permission.READ_PHONE_STATE));
        }

    }

    // Request location permission
    private void requestLocationPermission() {
        // If coarse location is held, this starts updates that are delivered to onLocationResult.
        // Otherwise it requests the permission with code 25. On a grant, onPermissionsGranted
        // calls this method again, and the second pass takes the first branch.
        if (EasyPermissions.hasPermissions(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationHelper = LocationHelper.getInstance();
            locationHelper.startLocationUpdates(context, this);
        }  else {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(
                    context,
                    this,
                    25,
                    Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    /**
     * Runs the step for a title id given directly. It is used by setUserVisibleHint with the
     * stored title. Unlike handleSliderAction, it does not log the overlay grant. Any other id,
     * including 0, does nothing.
     */
    private void handleTitleAction(int res){
        switch (res){
            case R.string.autostart_title:
                // Tries each autostart intent in order and launches only the first one that
                // resolves to an activity. The inner break leaves the loop, not the switch. If no
                // intent resolves, nothing launches and no flag is written.
                for (Intent intent : permissionHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);

                        // Two separate stores are written: the helper's preferences get
                        // chinesePermission=1, and the default shared preferences get
                        // pref_perm_autostart=true.
                        if (prefs != null)
                            prefs.edit().putInt("chinesePermission", 1).apply();

                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putBoolean("pref_perm_autostart", true)
                                .apply();
                        break;
                    }
                }
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.overlay_title:
                permissionHelper.requestOverlayPermission(
                                    context,
                                    this);
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        // Cancels pending callbacks so none of them runs while this page is not in front.
        super.onPause();

        // Remove slide change
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops updates while the page is not visible. locationHelper is null if this fragment
        // never obtained location permission.
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same index selects the entry in every array, so a position outside 0..5 throws here.
        int i = sliderPosition;


        // Background colour
        view.setBackground(requireActivity().getDrawable(backgroundResIds[i]));

        // Slider Title
        TextView subTitle = view.findViewById(R.id.subTitle);

        // Slider description
        TextView description = view.findViewById(R.id.description);

        // Image for activity
        ImageView logo = view.findViewById(R.id.logoIcon);

        subTitle.setText(titleResIds[i]);

        description.setText(descResIds[i]);

        logo.setImageResource(iconResIds[i]);

        TextView allowButton = view.findViewById(R.id.allowButton);

        // The intro slide hides the button. The finish slide relabels it with the never_permission
        // text, and the click handler relies on that label to recognise the finish slide.
        if(allowButton != null && titleResIds[i] == R.string.permissions_subtitle){
            allowButton.setVisibility(View.GONE);

        } else if(allowButton != null && titleResIds[i] == R.string.finish_title){
            allowButton.setText(getString(R.string.never_permission));
        }


        if(allowButton != null){
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detects the finish slide by comparing the button's label with
                    // never_permission. Changing that label elsewhere would send the finish button
                    // into handleSliderAction instead. Confirming stores neverPermissions=true and
                    // logs an event; the negative button only closes the dialog.
                    if(allowButton.getText().toString().equals(context.getText(R.string.never_permission).toString())) {
                        // warning
                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(context, R.style.popupRationaleStyle);
                        alertDialogBuilder.setTitle(context.getString(R.string.are_you_sure));
                        alertDialogBuilder
                                .setMessage(context.getString(R.string.never_permission_body));
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(context.getString(R.string.exit_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (prefs != null)
                                            prefs.edit().putBoolean("neverPermissions", true).apply();

                                        tracker.trackEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                });
                        alertDialogBuilder.setNegativeButton(context.getString(R.string.exit_no),
                                null);

                        // show alertDialog
                        alertDialogBuilder.show();
                    }
                    else
                        handleSliderAction(sliderPosition);
                }
            });
        }

        // A logo tap runs the slide's step directly, so on the finish slide it skips the
        // confirmation dialog; there, no step matches and nothing happens.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSliderAction(sliderPosition);
            }
        });
    }

    /**
     * For the intro and finish slides, no case matches and only the callback removal takes effect.
     * The overlay grant is logged only when requestOverlayPermission returns true.
     */
    public void handleSliderAction(int position){
        // Do the action for the slider
        handler.removeCallbacks(hideRunnable);

        switch (titleResIds[position]){
            case R.string.autostart_title:
                for (Intent intent : permissionHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);

                        if (prefs != null)
                            prefs.edit().putInt("chinesePermission", 1).apply();

                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putBoolean("pref_perm_autostart", true)
                                .apply();
                        break;
                    }
                }
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.overlay_title:
                // Request overlay permission
                if (permissionHelper.requestOverlayPermission(context, this))
                    tracker.trackEvent(context, "Permission", "Overlay", "Granted");
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Code 25 is location and code 35 is phone state. The toast is shown for every denial,
        // including other codes.
        if (requestCode == 25) {
            tracker.trackEvent(context, "Permission", "Location",
                    "Denied");
        } else if (requestCode == 35) {
            tracker.trackEvent(context, "Permission", "State",
                    "Denied");
        }
        Toast.makeText(context,
                        String.valueOf(getResources().getText(R.string.no_permission_alert)),
                        Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks whether drawing over other apps is allowed, for any request code. Below Android M
        // there is no check and no toast.
        super.onActivityResult(requestCode, resultCode, data);

        // Check if the permission to draw on top of other apps was granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            Toast.makeText(context,
                            String.valueOf(getResources().getText(R.string.no_permission_alert)),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    // Location has been accepted and location can be retrieved
    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Keeps the latest fix in a static field on the application. A null result leaves the
        // previous value in place.
        if (locationResult != null) {
            BibleApplication.lastLocation = locationResult.getLastLocation();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Because the permission is now held, calling requestLocationPermission again takes its
        // first branch and starts location updates.
        if (requestCode == 25) {
            requestLocationPermission();
            tracker.trackEvent(context, "Permission", "Location",
                    "Granted");
        } else if (requestCode == 35) {
            tracker.trackEvent(context, "Permission", "State",
                    "Granted");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs stays null when there is no context, which is why every write checks prefs !=
        // null.
        context = getContext();
        if (context != null)
            prefs = permissionHelper.getPreferences(context);

        // The value stored on the application is a title resource id, or 0 after a reset.
        permissionTitle = ((BibleApplication) requireActivity().getApplication()).getPermissionTitle();

        // Get the arguments
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, which selects the intro slide.
            sliderPosition = getArguments().getInt("slider-position");

            // Slider quantity
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every slide inflates the same layout, and onViewCreated fills it from the arrays.
        return inflater.inflate(R.layout.standing_which, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(hideRunnable);

        // Resets the shared title to 0 so that a later fragment does not replay this slide's step.
        permissionTitle = 0;
        ((BibleApplication) requireActivity().getApplication()).setPermissionTitle(permissionTitle);
    }

    @Override
    public void setUserVisibleHint(boolean value) {
        super.setUserVisibleHint(value);

        // When a slide other than the intro becomes visible, it first replays the title read in
        // onCreate, then stores its own title. For example, if location_title was stored when the
        // phone-state slide was created, showing that slide repeats the location request and then
        // stores phone_state_title. The finish title is never stored.
        if (value && sliderPosition > 0) {
            handleTitleAction(permissionTitle);
            switch (titleResIds[sliderPosition]) {
                case R.string.autostart_title:
                    ((BibleApplication) requireActivity().getApplication()).setPermissionTitle(R.string.autostart_title);
                    break;
                case R.string.location_title:
                    ((BibleApplication) requireActivity().getApplication()).setPermissionTitle(R.string.location_title);
                    break;
                case R.string.overlay_title:
                    ((BibleApplication) requireActivity().getApplication()).setPermissionTitle(R.string.overlay_title);
                    break;
                case R.string.phone_state_title:
                    ((BibleApplication) requireActivity().getApplication()).setPermissionTitle(R.string.phone_state_title);
                    break;
            }
        }
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment in
     * memory.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<PermissionPageFragment> weakReference;

        WeakHandler(PermissionPageFragment context) {
            weakReference = new WeakReference<>(context);
        }
    }
}
