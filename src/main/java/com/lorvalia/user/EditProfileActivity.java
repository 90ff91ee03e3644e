/*
 * Lets the signed-in user view and edit their name, phone number and profile picture, starting
 * from the user saved in the session. One toolbar action button switches between an editable state
 * and saving through changeMode; saving first uploads any newly picked bitmap, then sends only the
 * changed fields through UserClient. A new picture comes through a runtime permission request, a
 * picker dialog and then the camera or the gallery, and onActivityResult downsamples and
 * EXIF-rotates it. PhoneValidationHelper formats and checks the phone field, and its callbacks
 * recolour the divider and show or hide the action button.
 */
package com.lorvalia.user;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.lorvalia.network.clients.UserClient;
import com.lorvalia.network.model.image.Image;
import com.lorvalia.network.model.session.User;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import com.lorvalia.user.helpers.utils.PhoneUtil;
import com.lorvalia.user.helpers.validators.phone.PhoneValidationCallback;
import com.lorvalia.user.helpers.validators.phone.PhoneValidationHelper;
import com.lorvalia.user.listeners.others.ImageLoadingListener;
import com.lorvalia.user.listeners.user.EditUserImageListener;
import com.lorvalia.user.listeners.user.EditUserListener;
import com.lorvalia.user.views.MenuItemView;
import com.lorvalia.user.views.ToolbarView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.rimoto.intlphoneinput.Country;

import org.jetbrains.annotations.NotNull;

public class EditProfileActivity extends BaseActivity implements PhoneValidationCallback {

    /**
     * These request codes must stay distinct, because onActivityResult and
     * onRequestPermissionsResult tell the camera, gallery, country and permission flows apart only
     * by them.
     */
    private final static int RC_PHOTO_PICKER_PERMISSIONS = 90;
    private final static int RC_TAKE_PHOTO_INTENT = 91;
    private final static int RC_CHOOSE_PHOTO_INTENT = 92;
    private final static int RC_SELECT_COUNTRY = 93;

    /**
     * Replaced by a fresh instance each time updateSelectedCountry(true) runs, so other code must
     * not keep a reference to an older helper or to its watcher.
     */
    private PhoneValidationHelper phoneValidationHelper;

    private ToolbarView toolbarView;

    private ImageView profileImage;
    private ProgressBar loadingProfileImage;
    private ImageView btnChangeProfileImage;
    private EditText inputName;
    private View dividerName;
    private TextView email;
    private ImageView countryFlag;
    private TextView countryCode;
    private View dividerCountryCode;
    private EditText inputPhoneNumber;
    private View dividerInputPhoneNumber;

    private MenuItemView btnChangePassword;

    private AlertDialog dialogPhotoPicker;
    private AlertDialog dialogEditPicPermission;
    private AlertDialog dialogExplainPermission;

    public ProgressDialog progressDialog;
    /**
     * Non-null means a newly picked picture is waiting, and saveChanges then uploads it before the
     * user is saved.
     */
    public Bitmap profileImageBitmap = null;
    /**
     * The file Uri of the latest camera target, set in createImageFile and read back when the
     * camera returns.
     */
    private Uri photoUri = null;

    /**
     * True while the fields are editable. It starts false, but the changeMode call in onCreate
     * flips it, so the screen opens in the editable state.
     */
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        phoneValidationHelper = new PhoneValidationHelper(this, this);

        findViews();
        setListeners();

        loadProfile();
        // With isEditMode still false, this takes the branch that enables editing, without saving
        // anything.
        changeMode();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's photo can arrive at a recreated activity, which reads photoUri back here.
        outState.putParcelable("photoUri", photoUri);
    }

    private User getSessionUser() {
        return getSessionHandler().getSavedUser();
    }

    public void loadProfile() {
        // The spinner is shown only when there is a remote image to load; ImageLoadingListener is
        // given the spinner for the rest of that load.
        if (getSessionUser().getImage() != null) {
            loadingProfileImage.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(getSessionUser().getImage().getOriginal())
                    .apply(RequestOptions.placeholderOf(GeneralUtil.getRandomProfilePicHolder(this)))
                    .listener(new ImageLoadingListener<>(loadingProfileImage))
                    .into(profileImage);
        }

        inputName.setText(getSessionUser().getFullName());
        email.setText(getSessionUser().getEmail());

        // Passing true rebuilds the phone helper and refills the field from the saved user, so
        // calling loadProfile again also throws away any unsaved phone edits.
        updateSelectedCountry(true);
    }

    @Override
    public void onPhoneValidationSuccess() {
        // A number that passes validation restores the neutral divider and allows saving again.
        dividerInputPhoneNumber.setBackgroundColor(ContextCompat.getColor(this, R.color.white_opacity10));

        toolbarView.showActionButton();
    }

    @Override
    public void onPhoneValidationError(@NotNull String errorMessage) {
        // The name watcher in setListeners drives the same action button, so whichever check fires
        // last decides whether the button is visible.
        dividerInputPhoneNumber.setBackgroundColor(ContextCompat.getColor(this, R.color.red));

        toolbarView.hideActionButton();
    }

    /**
     * With updateUserPhone true a fresh helper is built, the old one's watcher taken off the field,
     * and the saved user's number is filled in; with false the field is cleared and the formatter
     * is reset for the newly picked country.
     */
    private void updateSelectedCountry(boolean updateUserPhone) {
        if (updateUserPhone) {
            // The old helper's watcher has to come off before the helper is replaced, because
            // after that no reference to it remains.
            inputPhoneNumber.removeTextChangedListener(phoneValidationHelper.getPhoneInputWatcher());
            phoneValidationHelper = new PhoneValidationHelper(this, this);
        }

        Country country = phoneValidationHelper.getSelectedCountry();

        countryCode.setText(PhoneUtil.getDialCode(country));
        countryCode.setTextColor(ContextCompat.getColor(this, R.color.white));
        countryFlag.setImageDrawable(PhoneUtil.getFlag(this, country));
        dividerCountryCode.setBackgroundColor(ContextCompat.getColor(this, R.color.white_opacity10));

        inputPhoneNumber.setHint(PhoneUtil.getPhoneHint(country));

        // Detaching the watcher means the programmatic setText below is not seen as user typing;
        // the watcher is attached again at the end.
        inputPhoneNumber.removeTextChangedListener(phoneValidationHelper.getPhoneInputWatcher());
        if (updateUserPhone) {
            inputPhoneNumber.setText(phoneValidationHelper.getUserNumber());
        } else {
            inputPhoneNumber.setText("");
            // Only runs after a new country is picked, so the cleared field is formatted for that
            // country's rules.
            phoneValidationHelper.updatePhoneInputFormatter();
        }
        inputPhoneNumber.addTextChangedListener(phoneValidationHelper.getPhoneInputWatcher());
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key never saves, and it reports RESULT_OK no matter what changed.
        setResult(RESULT_OK);
        finish();
    }

    private void changeMode() {
        // In the editable state a click saves and locks the fields; otherwise it unlocks them. The
        // flag is flipped at the end in both cases.
        if (isEditMode) {
            saveChanges();

            btnChangeProfileImage.setVisibility(View.GONE);
            toolbarView.setActionButtonText(getString(R.string.profile_edit_mode_1));
            inputName.setFocusable(false);
        } else {
            // The change-picture button appears only when the permissions are held or the user has
            // not turned off asking for them.
            if (GeneralUtil.hasEditPicPermission(this) || getSessionHandler().canAskProfilePicPerm()) {
                btnChangeProfileImage.setVisibility(View.VISIBLE);
            }
            toolbarView.setActionButtonText(getString(R.string.profile_edit_mode_2));
            inputName.setFocusableInTouchMode(true);
        }

        isEditMode = !isEditMode;
    }

    private void saveChanges() {
        // The dialog can't be cancelled. This method dismisses it only when nothing changed;
        // otherwise dismissing it is left to the network listeners.
        progressDialog.show();
        GeneralUtil.hideKeyboard(this);

        if (profileImageBitmap != null) {
            updateImage();
        } else {
            // A null image tells updateUser that no new picture is part of this save.
            updateUser(null);
        }
    }

    /**
     * Public so that a listener holding this activity can call it with an uploaded Image. Each
     * field is compared with the saved user, and the request is sent only when something differs.
     */
    public void updateUser(Image image) {
        User user = getSessionHandler().getSavedUser();

        boolean changes = false;

        String fullName = inputName.getText().toString();
        // An emptied name is ignored rather than saved. When nothing else changed, loadProfile
        // puts the saved name back into the field.
        if (!TextUtils.isEmpty(fullName) && !fullName.equals(getSessionUser().getFullName())) {
            user.setFullName(fullName);
            changes = true;
        }

        String phoneNumber = phoneValidationHelper.getParsedInsertedNumber();
        // A null parsed number (not valid for the country) is skipped, so an invalid phone entry
        // never reaches the server.
        if (phoneNumber != null && !phoneNumber.equals(getSessionUser().getPhoneNumber())) {
            user.setPhoneNumber(phoneNumber);
            changes = true;
        }

        // Any non-null image counts as a change, with no comparison against the current one.
        if (image != null) {
            user.setImage(image);
            changes = true;
        }

        if (changes) {
            UserClient.edit(user, new EditUserListener(this));
        } else {
            progressDialog.dismiss();

            loadProfile();
        }
    }

    private boolean hasPermissions() {
        // Below API 23 permissions are granted at install, so the check passes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Only the missing permissions are requested. Returning false means the answer will
            // arrive later in onRequestPermissionsResult.
            if (permissionList.size() > 0) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), RC_PHOTO_PICKER_PERMISSIONS);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RC_PHOTO_PICKER_PERMISSIONS) {
            // The outcome is checked again instead of reading grantResults; on refusal the user
            // gets the dialog that offers to ask again or to stop asking.
            if (GeneralUtil.hasEditPicPermission(this)) {
                dialogPhotoPicker.show();
            } else {
                dialogEditPicPermission.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // photoUri was set by createImageFile before the camera was launched, and kept in the saved
        // state if the activity was recreated meanwhile. The camera writes into that same file
        // through its FileProvider URI.
        if (requestCode == RC_TAKE_PHOTO_INTENT && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                setProfileImage(bitmap, photoUri);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }

        if (requestCode == RC_CHOOSE_PHOTO_INTENT && resultCode == RESULT_OK) {
            // ACTION_PICK returns the chosen picture's content Uri as the intent data.
            Uri selectedImage = data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                setProfileImage(bitmap, selectedImage);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }

        if (requestCode == RC_SELECT_COUNTRY && resultCode == RESULT_OK) {
            // SelectCountryActivity is expected to return the ISO code under this extra; the
            // helper is updated first so that updateSelectedCountry(false) reads the new country.
            String countryIso = data.getStringExtra("SelectedCountryISO");
            phoneValidationHelper.updateSelectedCountry(countryIso);
            updateSelectedCountry(false);
        }
    }

    private void updateImage() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG as close to the bitmap as possible, and the bytes are
        // uploaded from memory with no temporary file.
        profileImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        UserClient.uploadImage(baos.toByteArray(), new EditUserImageListener(this));
    }

    private File createImageFile() throws IOException {
        // createTempFile adds a unique part between the prefix and ".jpg", so repeated captures do
        // not overwrite one another. The folder is the app's own external pictures directory.
        File imageFile = File.createTempFile("USER_PROFILE_" + getSessionUser().getId(), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        photoUri = Uri.fromFile(imageFile);
        return imageFile;
    }

    private int getSampleSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int REQUIRED_SIZE = 512;

        int scale = 1;

        // A power-of-two factor for BitmapFactory, used only when the width or, failing that, the
        // height is over 1024. Width 3000 gives 3000 / 512 = 5 in integer division, log2(5) ≈ 2.32
        // rounds to 2, and the scale is 4. Height 4000 with width 800 gives 7, log2 ≈ 2.81 rounds
        // to 3, and the scale is 8. Anything up to 1024 on both sides stays at 1.
        if (width > 1024)
            scale = (int) Math.pow(2, (int) Math.round(Math.log(width / REQUIRED_SIZE) / Math.log(2)));
        else if (height > 1024)
            scale = (int) Math.pow(2, (int) Math.round(Math.log(height / REQUIRED_SIZE) / Math.log(2)));

        return scale;
    }

    public String getRealPathFromURI(Uri contentUri) {
        // With a null projection every column is returned, and only the DATA column of the first
        // row is read below.
        Cursor cursor = getContentResolver().query(contentUri,
                null,
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)

        String result;

        if (cursor == null) {
            // When the resolver gives no cursor, the Uri's own path is used instead.
            result = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            result = cursor.getString(idx);
            cursor.close();
        }

        return result;
    }

    private Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();

        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The source is recycled, so callers must use only the returned bitmap from here on. For
        // 90 and 270 degrees the width and height swap.
        source.recycle();

        return rotatedBitmap;
    }

    private Bitmap rotateImageIfNeeded(Bitmap bitmap, Uri selectedImage) throws IOException {
        ExifInterface ei;

        // ExifInterface gained the InputStream constructor in API 24, so older versions go through
        // a file path resolved from the Uri.
        if (Build.VERSION.SDK_INT > 23) {
            InputStream in = getContentResolver().openInputStream(selectedImage);
            ei = new ExifInterface(in);
        } else {
            ei = new ExifInterface(getRealPathFromURI(selectedImage));
        }

        // A picture without an orientation tag counts as normal. Mirrored orientations fall
        // through to the default and are left as they are.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(bitmap, 270);
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return bitmap;
        }
    }

    /**
     * Both the camera and gallery paths end here. The result is stored for saving and shown on
     * screen right away.
     */
    private void setProfileImage(Bitmap bitmap, Uri selectedImage) {
        try {
            int scale = getSampleSize(bitmap);

            // At scale 1 the decoded bitmap is kept as it is. Larger scales decode the picture's
            // stream again at reduced size to save memory.
            if (scale == 1) {
                profileImageBitmap = bitmap;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = scale;

                InputStream is = getContentResolver().openInputStream(selectedImage);

                profileImageBitmap = BitmapFactory.decodeStream(is, null, options);

                is.close();
            }

            // Rotation follows the resampling, so the EXIF tag of the original stream is applied
            // to whichever bitmap was kept.
            profileImageBitmap = rotateImageIfNeeded(profileImageBitmap, selectedImage);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        profileImage.setImageBitmap(profileImageBitmap);
    }

    private void buildPhotoPickerDialog() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View dialogPhotoPickerSheetView = inflater.inflate(R.layout.photo_picker_dialog, null);

        LinearLayout btnTakePhoto = dialogPhotoPickerSheetView.findViewById(R.id.take_photo_btn);
        LinearLayout btnChoosePhoto = dialogPhotoPickerSheetView.findViewById(R.id.choose_photo_btn);

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A capture is launched only if some app can handle ACTION_IMAGE_CAPTURE and the
                // target file was created; the dialog closes either way.
                if (pictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                    if (photoFile != null) {
                        // The authority is the package name plus ".fileprovider", which must match
                        // the provider in the manifest. The content Uri lets the camera app write
                        // into this app's file.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName().concat(".fileprovider"), photoFile);
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(pictureIntent, RC_TAKE_PHOTO_INTENT);
                    }
                }

                dialogPhotoPicker.dismiss();
            }
        });

        btnChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent getIntent = new Intent();
                getIntent.setType("image/*");
                getIntent.setAction(Intent.ACTION_PICK);

                startActivityForResult(getIntent, RC_CHOOSE_PHOTO_INTENT);

                dialogPhotoPicker.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogPhotoPickerSheetView);

        dialogPhotoPicker = builder.create();
    }

    private void buildEditPicPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.profile_picture_permission_alert));
        // Not cancellable, so the user has to pick one of the two buttons.
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.deny_permission_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the choice to stop asking and hides the change-picture button. The
                // explanation dialog tells the user to use the system settings, and onResume
                // clears the flag again once the permissions are granted there.
                getSessionHandler().neverAskProfilePicPerm(true);

                dialog.dismiss();

                dialogExplainPermission.show();

                btnChangeProfileImage.setVisibility(View.GONE);
            }
        });

        builder.setPositiveButton(getString(R.string.give_permission_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks again for whatever is still missing; the answer returns to
                // onRequestPermissionsResult.
                hasPermissions();

                dialog.dismiss();
            }
        });

        dialogEditPicPermission = builder.create();
    }

    private void buildExplainSettingsPermDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.settings_permission_alert));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogExplainPermission = builder.create();
    }

    private void setListeners() {
        toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through the toolbar behaves like the back key: nothing is saved and
                // RESULT_OK is returned.
                setResult(RESULT_OK);
                finish();
            }
        });

        inputName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name while the fields are locked switches to editing; while already
                // editing the tap does nothing extra.
                if (!isEditMode) {
                    changeMode();
                }
            }
        });

        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name marks the divider red and hides the action button, which blocks
                // saving until a name is typed.
                if (s.length() > 0) {
                    dividerName.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_opacity10));
                    toolbarView.showActionButton();
                } else {
                    dividerName.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    toolbarView.hideActionButton();
                }
            }
        });

        toolbarView.setBtnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMode();
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ChangePasswordActivity.class));
            }
        });

        findViewById(R.id.btn_country_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), SelectCountryActivity.class), RC_SELECT_COUNTRY);
            }
        });

        btnChangeProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens right away only if every permission is already held; otherwise
                // it is opened from onRequestPermissionsResult.
                if (hasPermissions()) {
                    dialogPhotoPicker.show();
                }
            }
        });
    }

    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);

        profileImage = findViewById(R.id.profile_image);
        profileImage.setImageDrawable(GeneralUtil.getRandomProfilePicHolder(this));

        loadingProfileImage = findViewById(R.id.loading_profile_image);

        btnChangeProfileImage = findViewById(R.id.btn_change_profile_image);

        inputName = findViewById(R.id.input_name);

        dividerName = findViewById(R.id.divider_name);

        email = findViewById(R.id.email);

        countryFlag = findViewById(com.lorvalia.user.app.R.id.country_flag);
        countryCode = findViewById(com.lorvalia.user.app.R.id.country_code);

        dividerCountryCode = findViewById(R.id.divider_country_code);

        inputPhoneNumber = findViewById(R.id.input_phone_number);

        dividerInputPhoneNumber = findViewById(R.id.divider_input_phone);

        btnChangePassword = findViewById(R.id.btn_change_password);
        btnChangePassword.setup(R.string.profile_change_password, 0);

        // The dialogs are built once, up front, so they exist before any listener or permission
        // result shows them.
        buildPhotoPickerDialog();
        buildEditPicPermissionDialog();
        buildExplainSettingsPermDialog();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.profile_updating));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers permissions granted in the system settings while the app was away: the
        // stop-asking flag is cleared so that a later changeMode shows the change-picture button
        // again.
        if (GeneralUtil.hasEditPicPermission(this) && !getSessionHandler().canAskProfilePicPerm()) {
            getSessionHandler().neverAskProfilePicPerm(false);
        }
    }
}
