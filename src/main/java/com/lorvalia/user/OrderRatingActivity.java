/*
 * Lets the user rate an order, pick compliment or improvement tags and add a comment, then submits
 * this as a Review through ReviewClient. onCreate finds the views and builds the progress dialog
 * and thank-you alert, wires the listeners, and sets up the two tag groups. It then reads the
 * Order from the intent and builds the low-review alert. The rating widget reports each choice
 * back through onRatingSelection, which decides which tag groups show. Submitting shows the
 * progress dialog and hands an AddRatingListener bound to this activity to the request. Dismissing
 * either alert returns the rating and the order to the caller with RESULT_OK.
 */
package com.lorvalia.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorvalia.network.clients.ReviewClient;
import com.lorvalia.network.model.order.Order;
import com.lorvalia.network.model.review.Review;
import com.lorvalia.user.callbacks.RatingSelectionCallback;
import com.lorvalia.user.helpers.analytics.Analytics;
import com.lorvalia.user.helpers.analytics.Event;
import com.lorvalia.user.helpers.analytics.actions.Screen;
import com.lorvalia.user.listeners.others.ImageLoadingListener;
import com.lorvalia.user.listeners.review.AddRatingListener;
import com.lorvalia.user.views.RatingItemLayout;
import com.lorvalia.user.views.TagGroupLayout;
import com.lorvalia.user.views.ToolbarView;

import java.util.ArrayList;
import java.util.List;

public class OrderRatingActivity extends BaseActivity implements RatingSelectionCallback {

  /**
   * Set from the "Order" intent extra in updateUI. getReview attaches the new review to it before
   * terminateActivity puts it in the result.
   */
  public Order order;

  private ImageView restaurantImage;
  private ProgressBar restaurantImageLoading;
  private TextView restaurantName, submitReviewBtn, orderRatingTitle;
  private EditText orderComment;
  private ToolbarView toolbarView;

  private LinearLayout tagGroup1Layout, tagGroup2Layout;
  private TagGroupLayout tagGroup1, tagGroup2;
  /**
   * The submit handler reads a rating of -1 as "nothing chosen yet"; the other methods compare its
   * rating against the thresholds 2 and 4.
   */
  public RatingItemLayout ratingItem;

  private AlertDialog lowReviewAlert, thankingReviewAlert;

  /**
   * Not cancelable, so it blocks the screen from submit until something else dismisses it.
   */
  public ProgressDialog progressDialog;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_rating);

    // The views must be found before setListeners and updateUI touch them; findViews also builds
    // the thank-you alert.
    findViews();
    setListeners();
    tagGroup1.setup(TagGroupLayout.CommentType.COMPLIMENT);
    tagGroup2.setup(TagGroupLayout.CommentType.IMPROVEMENT);
    updateUI();

    Analytics.logEvent(this, new Event.View(Screen.ORDER_REVIEW),null);
  }

  private void updateUI() {
    // The intent must carry a Serializable Order under "Order": if it is absent, the getRestaurant
    // call below throws a NullPointerException.
    order = (Order) getIntent().getSerializableExtra("Order");

    buildLowReviewAlert();

    restaurantName.setText(order.getRestaurant().getName());

    // The picture is only requested when the restaurant has an image; the listener is given the
    // loading bar that sits over it.
    if (order.getRestaurant().getImage() != null) {
      Glide.with(this).load(order.getRestaurant().getImage())
           .listener(new ImageLoadingListener<>(restaurantImageLoading))
           .into(restaurantImage);
    }

    // Both tag groups stay hidden until a rating is chosen.
    tagGroup1Layout.setVisibility(View.GONE);
    tagGroup2Layout.setVisibility(View.GONE);
  }

  @Override
  public void onRatingSelection(int rating) {
    // tagGroup1 holds compliments and tagGroup2 holds improvements. A rating of 1 or 2 shows only
    // improvements, 3 or 4 shows both, and 5 or more shows only compliments.
    if(rating <= 2) {
      tagGroup1Layout.setVisibility(View.GONE);
      tagGroup2Layout.setVisibility(View.VISIBLE);
    } else if (rating <= 4) {
      tagGroup1Layout.setVisibility(View.VISIBLE);
      tagGroup2Layout.setVisibility(View.VISIBLE);
    } else {
      tagGroup1Layout.setVisibility(View.VISIBLE);
      tagGroup2Layout.setVisibility(View.GONE);
    }
  }

  public void checkLowReviewSubmitted() {
    // Uses the same threshold of 2 as onRatingSelection; the low-review alert also offers an
    // email-support button.
    if(ratingItem.getRating() <= 2) {
      lowReviewAlert.show();
    } else {
      thankingReviewAlert.show();
    }
  }

  /**
   * Puts the rating and the order, which carries the review set by getReview, into the result.
   */
  private void terminateActivity() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("Rating", ratingItem.getRating());
    returnIntent.putExtra("Order", order);
    setResult(Activity.RESULT_OK, returnIntent);
    finish();
  }

  /**
   * Builds the review from the current widgets, with compliment tags listed before improvement
   * tags. As a side effect it stores the review on the order.
   */
  private Review getReview() {
    String comment = orderComment.getText().toString();
    List<String> tags = new ArrayList<>();
    tags.addAll(tagGroup1.getSelectedTagResourceIds());
    tags.addAll(tagGroup2.getSelectedTagResourceIds());

    Review review = new Review(ratingItem.getRating(), comment, tags);
    order.setReview(review);

    return review;
  }

  private void buildLowReviewAlert() {
    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.low_review_alert, null);
    LinearLayout emailSupportBtn = view.findViewById(com.lorvalia.user.app.R.id.email_support_btn);
    TextView dismissBtn = view.findViewById(R.id.dismiss_btn);

    emailSupportBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // This builds a URI like "mailto:<feedback address>?subject=<subject> - #42" for order id
        // 42, with the subject encoded so that its "#" does not start a fragment.
        intent.setData(Uri.parse(
                "mailto:" + getString(R.string.feedback_email) + "?" +
                        "subject=" + Uri.encode(getString(R.string.feedback_screen_email_subject)
                                           + " - #" + order.getId())
        ));
        startActivity(intent);
      }
    });

    dismissBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lowReviewAlert.dismiss();
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);

    lowReviewAlert = builder.create();
    // The dialog is cancelable by default, so the dismiss button, the back key or a tap outside
    // all lead to terminateActivity.
    lowReviewAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        terminateActivity();
      }
    });
  }

  private void buildThankingReviewAlert() {
    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.review_submitted_alert, null);
    TextView dismissBtn = view.findViewById(R.id.dismiss_btn);

    dismissBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        thankingReviewAlert.dismiss();
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    // Not cancelable, so only its dismiss button closes it, which then ends the activity with a
    // result.
    builder.setCancelable(false);

    thankingReviewAlert = builder.create();
    thankingReviewAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        terminateActivity();
      }
    });
  }

  private void setListeners() {
    toolbarView.setBtnExitClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // extras.
        finish();
      }
    });

    submitReviewBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if(ratingItem.getRating() != -1) {
          progressDialog.show();
          // getReview runs before the request is sent, so the order already holds the review by
          // the time any result is returned.
          ReviewClient.add(order.getId(),
                           getReview(),
                           new AddRatingListener(OrderRatingActivity.this));

        } else {
          Toast.makeText(getApplicationContext(),
                         getString(R.string.restaurant_no_rating_warn),
                         Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  private void findViews() {
    toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
    restaurantImage = findViewById(com.lorvalia.user.app.R.id.restaurant_image);
    restaurantName = findViewById(com.lorvalia.user.app.R.id.restaurant_name);
    submitReviewBtn = findViewById(R.id.submit_review_btn);
    orderComment = findViewById(R.id.order_comment);
    restaurantImageLoading = findViewById(com.lorvalia.user.app.R.id.restaurant_image_loading);
    orderRatingTitle = findViewById(R.id.order_rating_title);
    ratingItem = findViewById(R.id.rating_item);
    // Passes the title view and this activity as the callback that receives rating selections.
    ratingItem.setup(orderRatingTitle, this);

    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading_dialog));
    progressDialog.setCancelable(false);

    // Only the thank-you alert is built here; the low-review alert is built in updateUI.
    buildThankingReviewAlert();

    tagGroup1Layout = findViewById(R.id.tag_group_1_layout);
    tagGroup2Layout = findViewById(R.id.tag_group_2_layout);
    tagGroup1 = findViewById(R.id.tag_group_1);
    tagGroup2 = findViewById(R.id.tag_group_2);
  }
}
