/*
 * Asks for fine and coarse location permission and then sends the user on to HomeActivity.
 * hasPermissions records the missing permissions in requiredPermissions. The turn-on button
 * requests them when the session handler allows asking; otherwise it opens this app's system
 * settings page. A denial in the permission result shows a rationale dialog, and refusing there
 * stores a never-ask flag and explains the settings route before going home. Each path to the home
 * screen finishes this activity.
 */
package com.lorvalia.user;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class NoLocationAlertActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSIONS_RC = 80;

    private TextView turnOnLocationBtn;
    private TextView dismissBtn;

    private AlertDialog locationAlertDialog;
    private AlertDialog explainChangePermDialog;

    /**
     * Holds the missing permissions from the last hasPermissions call that found any, and stays
     * null if none were ever missing. A later true result leaves it unchanged.
     */
    private String[] requiredPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_location_alert);

        // Called only to fill requiredPermissions before any button can use it; the returned value
        // is ignored here.
        hasPermissions();

        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including a return from the settings page. Once permissions are
        // granted, the never-ask flag that the rationale dialog stores is cleared.
        if (hasPermissions()) {
            getSessionHandler().neverAskLocationPerm(false);
        }

        // Listeners are attached here, so each resume replaces them with fresh ones.
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only fine location decides the outcome, so a grant of coarse location alone still shows
        // the rationale dialog.
        if (requestCode == LOCATION_PERMISSIONS_RC) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    startHomeScreen();
                } else {
                    locationAlertDialog.show();
                }
            } else {
                // Below Android 6.0, permissions are granted at install time, so the home screen
                // opens directly.
                startHomeScreen();
            }
        }
    }

    /**
     * Finishing right after starting HomeActivity keeps this screen off the back stack.
     */
    private void startHomeScreen() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    private void buildLocationPermissionDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(getString(R.string.location_permission_alert));
        // Not cancelable, so the user has to choose one of the two buttons.
        alertBuilder.setCancelable(false);
        alertBuilder.setNegativeButton(getString(R.string.deny_permission_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag goes to the session handler, whose canAskLocationPerm the
                        // turn-on button checks before requesting again.
                        getSessionHandler().neverAskLocationPerm(true);
                        dialog.dismiss();
                        explainChangePermDialog.show();
                    }
                });
        alertBuilder.setPositiveButton(getString(R.string.give_permission_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Repeats the request with the same requiredPermissions. The result
                        // returns to onRequestPermissionsResult, which can show this dialog again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(requiredPermissions, LOCATION_PERMISSIONS_RC);
                        }
                        dialog.dismiss();
                    }
                });

        locationAlertDialog = alertBuilder.create();
    }

    private void buildExplainSettingsPermDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setMessage(getString(R.string.settings_permission_alert));
        alertBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startHomeScreen();
            }
        });

        explainChangePermDialog = alertBuilder.create();
    }

    /**
     * Returns true below Android 6.0 without checking. Otherwise it collects each permission not
     * yet granted. For example, with fine granted and coarse denied, perms holds only
     * ACCESS_COARSE_LOCATION, requiredPermissions gets that single entry and the method returns
     * false.
     */
    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perms = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (perms.size() > 0) {
                requiredPermissions = perms.toArray(new String[perms.size()]);
                return false;
            }
        }
        return true;
    }

    private void setListeners() {
        turnOnLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests only when asking is allowed, something is missing and the runtime
                // supports runtime permissions. Every other case opens the application details
                // settings page for this package.
                if (getSessionHandler().canAskLocationPerm() && requiredPermissions != null
                        && requiredPermissions.length > 0 &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(requiredPermissions, LOCATION_PERMISSIONS_RC);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHomeScreen();
            }
        });
    }

    /**
     * Builds both dialogs before any listener or permission result can show them.
     */
    private void findViews() {
        buildLocationPermissionDialog();
        buildExplainSettingsPermDialog();

        turnOnLocationBtn = findViewById(R.id.turn_on_location_btn);
        dismissBtn = findViewById(R.id.dismiss_btn);
    }
}
