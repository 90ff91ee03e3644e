/*
 * Lets the signed-in user change the account password by entering the current password, a new one
 * and a confirmation. Each field gets a GenericTextWatcher with its own validation list and
 * reports back through displayErrorMsg and dismissErrorMsg, which color that field's divider and
 * show or hide the shared error panel. The toolbar action button copies all three texts onto the
 * user object loaded from the session in onCreate, runs isFormValid, and only on success shows a
 * blocking progress dialog and calls UserClient.edit with a ChangePasswordListener. Scrolling
 * toggles the toolbar title depending on whether the in-page title is still visible.
 */
package com.lorvalia.user;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvalia.network.clients.UserClient;
import com.lorvalia.network.model.session.User;
import com.lorvalia.user.helpers.utils.ValidationUtil;
import com.lorvalia.user.helpers.validators.FormValidationActivityInterface;
import com.lorvalia.user.helpers.validators.GenericTextWatcher;
import com.lorvalia.user.helpers.validators.InputValidation;
import com.lorvalia.user.helpers.validators.password.PasswordValidation;
import com.lorvalia.user.helpers.validators.required.RequiredInput;
import com.lorvalia.user.listeners.user.ChangePasswordListener;
import com.lorvalia.user.views.ToolbarView;

import java.util.Arrays;
import java.util.Collections;

/**
 * This activity is used so the user can change his account password, using regular approach.
 */
public class ChangePasswordActivity extends BaseActivity implements FormValidationActivityInterface {

    private EditText currentPasswordEdit;

    private EditText newPasswordEdit;

    private EditText confirmPasswordEdit;

    /**
     * Saved session user read once in onCreate; the action button writes the three password fields
     * onto this same object on every press, including presses that then fail validation.
     */
    private User user;

    private View currentPasswordDivider;

    private View newPasswordDivider;

    private View confirmPasswordDivider;

    private TextView errorMessage;

    private LinearLayout errorItem;

    private TextView title;

    private ToolbarView toolbarView;

    private ScrollView scrollView;

    /**
     * Scratch rectangle that getLocalVisibleRect overwrites with the title's visible area on every
     * scroll event.
     */
    private Rect scrollBounds;

    private ImageView dismissError;

    /**
     * Non-cancelable progress dialog built in findViews and shown only after the form passes
     * isFormValid.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Read before setListeners, because the action button listener uses this user object.
        user = getSessionHandler().getSavedUser();

        findViews();

        setListeners();

        scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
    }

    /**
     * Method used to check if the data has all the validations required.
     */
    private boolean isFormValid(User user) {
        // Every check is computed up front, but only the first failure in this order is reported:
        // current empty, new empty, confirmation empty, mismatch, new equal to current.
        boolean isCurrentPasswordEmpty = ValidationUtil.isRequiredFieldEmpty(user.getPasswordCheck());
        boolean isPasswordEmpty = ValidationUtil.isRequiredFieldEmpty(user.getPassword());
        boolean isPasswordConfirmationEmpty = ValidationUtil.isRequiredFieldEmpty(user.getPasswordConfirmation());
        // The two string checks return null when the rule holds; any non-null value is used as the
        // error message.
        String arePasswordsEqual = ValidationUtil.areNewPasswordsMatching(this, user.getPassword(), user.getPasswordConfirmation());
        String isBothPasswordsEqual = ValidationUtil.isNewPasswordDifferent(this, user.getPasswordCheck(), user.getPassword());

        if (isCurrentPasswordEmpty) {
            displayErrorMsg(currentPasswordEdit.getId(), getString(R.string.error_validation_empty));
            return false;
        } else if (isPasswordEmpty) {
            displayErrorMsg(newPasswordEdit.getId(), getString(R.string.error_validation_empty));
            return false;
        } else if (isPasswordConfirmationEmpty) {
            displayErrorMsg(confirmPasswordEdit.getId(), getString(R.string.error_validation_empty));
            return false;
        }

        // A mismatch is reported on the confirmation field; for example current "a", new "b",
        // confirmation "c" passes all empty checks and stops here with the confirmation divider
        // turned red.
        if (arePasswordsEqual != null) {
            displayErrorMsg(confirmPasswordEdit.getId(), arePasswordsEqual);
            return false;
        }

        // A new password equal to the current one is reported on the new password field, and only
        // once the new password and confirmation already match.
        if (isBothPasswordsEqual != null) {
            displayErrorMsg(newPasswordEdit.getId(), isBothPasswordsEqual);
            return false;
        }
        return true;
    }

    @Override
    public void displayErrorMsg(Integer editTextId, String errorMsg) {
        // A null id, or an id other than the three password fields, changes no divider and only
        // shows the message.
        if (editTextId != null) {
            switch (editTextId) {
                case R.id.current_password_edit:
                    currentPasswordDivider.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    break;
                case R.id.new_password_edit:
                    newPasswordDivider.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    break;
                case R.id.confirm_password_edit:
                    confirmPasswordDivider.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    break;
            }
        }

        // A null or empty message falls back to the generic error text, so the panel never shows
        // blank.
        String errorMessageFinal = errorMsg == null || errorMsg.length() == 0 ? getString(R.string.generic_error_msg) : errorMsg;
        errorItem.setVisibility(View.VISIBLE);
        errorMessage.setText(errorMessageFinal);
    }

    @Override
    public void dismissErrorMsg(Integer editTextId) {
        // Restores the normal divider color for the given field; with a null id, as from the
        // dismiss button, every divider keeps its current color and only the panel is hidden.
        if (editTextId != null) {
            switch (editTextId) {
                case R.id.current_password_edit:
                    currentPasswordDivider.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_opacity25));
                    break;
                case R.id.new_password_edit:
                    newPasswordDivider.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_opacity25));
                    break;
                case R.id.confirm_password_edit:
                    confirmPasswordDivider.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_opacity25));
                    break;
            }
        }
        errorItem.setVisibility(View.GONE);
    }

    /**
     * Set listeners for the views
     */
    private void setListeners() {
        toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (title.getLocalVisibleRect(scrollBounds)) {
                    toolbarView.hideTitle();
                } else {
                    toolbarView.showTitle();
                }
            }
        });

        // Each watcher receives this activity as its error callback, the field's id so the
        // callback can pick the right divider, and the validations for that field.
        currentPasswordEdit.addTextChangedListener(new GenericTextWatcher(this, currentPasswordEdit.getId(),
                Collections.singletonList(new RequiredInput(getApplicationContext()))));

        // Only the new password gets PasswordValidation in addition to the required check; the
        // current password and the confirmation are only required to be non-empty here.
        newPasswordEdit.addTextChangedListener(new GenericTextWatcher(this, newPasswordEdit.getId(),
                Arrays.<InputValidation>asList(new RequiredInput(getApplicationContext()), new PasswordValidation(getApplicationContext()))));

        confirmPasswordEdit.addTextChangedListener(new GenericTextWatcher(this, confirmPasswordEdit.getId(),
                Collections.singletonList(new RequiredInput(getApplicationContext()))));

        dismissError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorMsg(null);
            }
        });

        toolbarView.setBtnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field texts are copied onto the user before validation because isFormValid reads
                // them from the user object, not from the views.
                user.setPasswordCheck(currentPasswordEdit.getText().toString());
                user.setPassword(newPasswordEdit.getText().toString());
                user.setPasswordConfirmation(confirmPasswordEdit.getText().toString());

                if (isFormValid(user)) {
                    progressDialog.show();
                    // The user object, now carrying the current, new and confirmation passwords,
                    // is passed to the edit request together with a listener built on this
                    // activity.
                    UserClient.edit(user, new ChangePasswordListener(ChangePasswordActivity.this));
                }
            }
        });
    }

    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
        title = findViewById(R.id.change_password_screen_title);
        scrollView = findViewById(R.id.change_password_scroll);
        errorMessage = findViewById(com.lorvalia.user.app.R.id.error_message);
        currentPasswordEdit = findViewById(R.id.current_password_edit);
        newPasswordEdit = findViewById(R.id.new_password_edit);
        confirmPasswordEdit = findViewById(R.id.confirm_password_edit);
        currentPasswordDivider = findViewById(R.id.current_password_divider);
        newPasswordDivider = findViewById(com.lorvalia.user.app.R.id.new_password_divider);
        confirmPasswordDivider = findViewById(R.id.confirm_password_divider);
        errorItem = findViewById(com.lorvalia.user.app.R.id.error_item);
        dismissError = findViewById(com.lorvalia.user.app.R.id.dismiss_error);

        // Not cancelable, so the back button cannot dismiss it while the edit request is pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.changing_password_dialog));
        progressDialog.setCancelable(false);
    }
}
