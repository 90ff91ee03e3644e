/*
 * Static helpers shared across the user app: relative date and time labels, delivery-window text,
 * card-brand icons, default coordinates, permission and notification checks, keyboard control, and
 * intents for settings, navigation and the home or location-alert screens. The date helpers build
 * on each other: formatDate and getFormattedDay pick between getFormattedDateNoYear and
 * getFormattedDate, and getDeliveryDateInterval joins getFormattedDay with getFormattedTime. The
 * notification helpers all use the channel id from R.string.order_notification_channel_id, which
 * is the channel createNotificationChannel registers. Session teardown deletes the stored session,
 * then signs out of Google and Facebook.
 */
package com.lorvalia.user.helpers.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.format.DateFormat
import android.view.inputmethod.InputMethodManager

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.iid.FirebaseInstanceId
import com.lorvalia.network.RequestManager
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.model.order.CreditCard
import com.lorvalia.user.BuildConfig
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.NoLocationAlertActivity
import com.lorvalia.user.R
import com.lorvalia.user.services.TokenRefreshService

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.abs

class GeneralUtil {
    companion object {

        /**
         * Fallback point shared by getDefaultLatLng and getDefaultLocation, so both always
         * describe the same coordinates.
         */
        private const val DEFAULT_LOCATION_LAT = 22.286479
        private const val DEFAULT_LOCATION_LNG = 114.142270

        /**
         * Checks only the app-wide notification switch; a single disabled channel is caught
         * separately by isNotificationChannelEnabled.
         */
        @JvmStatic
        fun areNotificationsEnabled(context: Context) =
            NotificationManagerCompat.from(context).areNotificationsEnabled()

        /**
         * True only when the app-wide switch is on and the order channel is enabled; below API 26
         * the channel half always returns true.
         */
        @JvmStatic
        fun canShowNotifications(context: Context) = areNotificationsEnabled(context) && isNotificationChannelEnabled(context)

        /**
         * Order of teardown: the local session goes first, then Google and Facebook sign-outs,
         * then the dialog is dismissed; a null dialog just skips the last step.
         */
        @JvmStatic
        fun clearSession(context: Context, progressDialog: ProgressDialog? = null) {
            SessionHandler.getInstance(context).deleteSession()

            socialLogout(context)

            progressDialog?.dismiss()
        }

        @JvmStatic
        fun createNotificationChannel(context: Context) {
            // Notification channels exist only from API 26, so on older devices nothing is
            // registered and notifications use no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = context.getString(R.string.order_notification_channel_id)
                val name = context.getString(R.string.order_notification_channel_name)
                val description = context.getString(R.string.order_notification_channel_description)
                // This is only the starting importance; the user can change it later in system
                // settings, and isNotificationChannelEnabled reads that current value.
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(channelId, name, importance)
                channel.description = description

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        @JvmStatic
        fun deleteInstanceId() {
            // deleteInstanceId blocks, so it runs on a new background thread; any exception is
            // caught and dropped, and the caller never learns whether deletion finished.
            object : Thread() {
                override fun run() {
                    super.run()
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId()
                    } catch (e: Exception) {
                    }
                }
            }.start()
        }

        // Different year --> <date> - <time>
        // Different day in the same year --> dd MMM - <time>
        // Same day -->
        //  - within a minute: Now OR
        //  - otherwise: Today, <time>
        // Day +/- 1 in the same month --> Yesterday/Tomorrow, <time>
        @JvmStatic
        fun formatDate(context: Context, date: Date): String {
            val todayCalendar = Calendar.getInstance()
            val todayDate = todayCalendar.time

            val todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH)
            val todayMonth = todayCalendar.get(Calendar.MONTH)
            val todayYear = todayCalendar.get(Calendar.YEAR)

            todayCalendar.time = date

            val day = todayCalendar.get(Calendar.DAY_OF_MONTH)
            val month = todayCalendar.get(Calendar.MONTH)
            val year = todayCalendar.get(Calendar.YEAR)

            // The year decides the date part: same year gives "dd MMM", another year gives the
            // locale's full date format.
            val dateFormatted =
                if (todayYear == year) {
                    GeneralUtil.getFormattedDateNoYear(
                        context,
                        date
                    )
                } else {
                    GeneralUtil.getFormattedDate(
                        context,
                        date
                    )
                }

            val timeFormatted =
                GeneralUtil.getFormattedTime(
                    context,
                    date
                )

            val yesterday = context.getString(R.string.yesterday)
            val today = context.getString(R.string.today)
            val tomorrow = context.getString(R.string.tomorrow)

            // Cases are tried in order. Yesterday and tomorrow compare only the day of month
            // inside the same month and year, so today 15 Mar with date 14 Mar gives "Yesterday,
            // <time>", while 1 Apr with date 31 Mar falls through to "31 Mar - <time>".
            val formattedDate =
                if (day == todayDay && month == todayMonth && year == todayYear) {
                    // abs makes a date up to a minute in the future also read as "now"; for
                    // example 30 s ahead gives 30 seconds.
                    val seconds = abs(TimeUnit.MILLISECONDS.toSeconds(todayDate.time - date.time))

                    if (seconds < 60) {
                        context.getString(R.string.now)
                    } else {
                        "$today, $timeFormatted"
                    }
                } else if ((todayDay - day == 1) && month == todayMonth && year == todayYear) {
                    "$yesterday, $timeFormatted"
                } else if ((day - todayDay == 1) && month == todayMonth && year == todayYear) {
                    "$tomorrow, $timeFormatted"
                } else {
                    "$dateFormatted - $timeFormatted"
                }

            return formattedDate
        }

        @JvmStatic
        fun getAppSystemDetails(context: Context): String {
            // Only the "staging" flavor reports dev; every other flavor reports prod.
            val flavor = if (BuildConfig.FLAVOR == "staging") "dev" else "prod"
            val buildVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            val sdkVersion = Build.VERSION.SDK_INT.toString()
            // Semicolon-separated key:value pairs; initRequestManager passes this string to
            // RequestManager with the base URL.
            return "version:$appVersion;build:$buildVersion;flavor:$flavor;sdk:$sdkVersion"
        }

        @JvmStatic
        fun getCardIcon(context: Context, creditCard: CreditCard): Drawable? {
            // A null cardType returns the empty-card icon at once, so the patterns below never see
            // null.
            creditCard.cardType ?: return ContextCompat.getDrawable(context, R.drawable.ic_card_empty)

            // First match wins, in the order Visa, Mastercard, AMEX. find(0) searches from index
            // 0, and with the ^ anchors each pattern tests a prefix: "4111" gives Visa, "2221"
            // Mastercard, "3712" AMEX, and "6011" the empty icon.
            val drawableId = when {
                Pattern.compile("^4[0-9]{3}?").matcher(creditCard.cardType).find(0) -> {     // Visa
                    R.drawable.ic_card_visa
                }

                Pattern.compile("^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)").matcher(creditCard.cardType).find(0) -> {    // Mastercard
                    R.drawable.ic_card_mastercard
                }

                Pattern.compile("^3[47][0-9]{2}").matcher(creditCard.cardType).find(0) -> {  // AMEX
                    R.drawable.ic_card_amex
                }

                else -> {   // Unknown card type
                    R.drawable.ic_card_empty
                }
            }

            return ContextCompat.getDrawable(context, drawableId)
        }

        @JvmStatic
        fun getDefaultLatLng() =
            LatLng(
                DEFAULT_LOCATION_LAT,
                DEFAULT_LOCATION_LNG
            )

        /**
         * Only latitude and longitude are set; GPS_PROVIDER is just the provider label, and the
         * other Location fields keep their defaults.
         */
        @JvmStatic
        fun getDefaultLocation(): Location {
            return Location(LocationManager.GPS_PROVIDER).apply {
                latitude =
                    DEFAULT_LOCATION_LAT
                longitude =
                    DEFAULT_LOCATION_LNG
            }
        }

        /**
         * The end time is the closing time when delivery starts after closing, otherwise start
         * plus 20 minutes. With a 24-hour clock, a start of 18:00 today and closing at 21:00 gives
         * "Today, 18:00 - 18:20"; a start of 21:10 gives "Today, 21:10 - 21:00".
         */
        @JvmStatic
        fun getDeliveryDateInterval(context: Context, date: Date, closingDate: Date): String {
            val timeFormattedBeginInterval = GeneralUtil.getFormattedTime(
                context,
                date
            )
            val timeFormattedEndInterval = if (date.after(
                    closingDate
                )
            ) {      // If the delivery begin interval is after the closing date
                GeneralUtil.getFormattedTime(
                    context,
                    closingDate
                )
            } else {                                                                                // Else, end interval = begin interval + 20 mins
                // Calendar.add carries over hour and day, so a start of 23:50 ends at 00:10, while
                // the day label still comes from date.
                val endDateCalendar = Calendar.getInstance().apply { time = date }
                endDateCalendar.add(Calendar.MINUTE, 20)
                GeneralUtil.getFormattedTime(
                    context,
                    endDateCalendar.time
                )
            }

            val dayFormattedInterval = GeneralUtil.getFormattedDay(
                context,
                date
            )
            return "$dayFormattedInterval, $timeFormattedBeginInterval - $timeFormattedEndInterval"
        }

        // Used to format the date/time elapsed between now and the specified date in resume format
        // Ex: 25 mins ago, 21 hours ago, 3 days ago, or the date itself
        @JvmStatic
        fun getElapsedTime(context: Context, date: Date): String {
            val calendar = Calendar.getInstance()
            val now = calendar.time

            val minutesAgoSingle = context.getString(R.string.minute_ago)
            val minutesAgoPlural = context.getString(R.string.minutes_ago)
            val hoursAgoSingle = context.getString(R.string.hour_ago)
            val hoursAgoPlural = context.getString(R.string.hours_ago)
            val yesterday = context.getString(R.string.yesterday)
            val daysAgo = context.getString(R.string.days_ago)

            // All three units come from the same difference and are truncated, so each one is a
            // whole count.
            val minutes = TimeUnit.MILLISECONDS.toMinutes(now.time - date.time)
            val hours = TimeUnit.MILLISECONDS.toHours(now.time - date.time)
            val days = TimeUnit.MILLISECONDS.toDays(now.time - date.time)

            // Minutes are checked first, then hours, then days. For 90 minutes, hours is 1 and
            // gives "1 " plus the hour_ago string. For 30 hours, days is 1 and gives "1 " plus
            // yesterday. From 5 days on, the locale date is shown. Under one minute gives 0 with
            // the plural string.
            val elapsedTime =
                if (minutes < 60) {
                    if (minutes == 1L) {
                        "$minutes $minutesAgoSingle"
                    } else {
                        "$minutes $minutesAgoPlural"
                    }
                } else if (hours < 24) {
                    if (hours == 1L) {
                        "$hours $hoursAgoSingle"
                    } else {
                        "$hours $hoursAgoPlural"
                    }
                } else if (days < 5) {
                    if (days == 1L) {
                        "$days $yesterday"
                    } else {
                        "$days $daysAgo"
                    }
                } else {
                    GeneralUtil.getFormattedDate(context, date)
                }

            return elapsedTime
        }

        @JvmStatic
        fun getFormattedDate(context: Context, date: Date): String {
            // The pattern comes from the device locale and the user's date settings.
            return DateFormat.getDateFormat(context).format(date)
        }

        // Returns the date as day and short month, without the year
        // ex: 10 Dec
        @JvmStatic
        fun getFormattedDateNoYear(context: Context, date: Date): String {
            // A new formatter is built on each call with the default locale, so month
            // abbreviations follow that locale.
            val dateFormatWithoutYear = SimpleDateFormat("dd MMM")
            return dateFormatWithoutYear.format(date)
        }

        /**
         * Uses the same case order as formatDate but returns only the day label (now, today,
         * yesterday, tomorrow or a date), without a time.
         */
        @JvmStatic
        fun getFormattedDay(context: Context, date: Date): String {
            val todayCalendar = Calendar.getInstance()
            val todayDate = todayCalendar.time

            val todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH)
            val todayMonth = todayCalendar.get(Calendar.MONTH)
            val todayYear = todayCalendar.get(Calendar.YEAR)

            todayCalendar.time = date

            val day = todayCalendar.get(Calendar.DAY_OF_MONTH)
            val month = todayCalendar.get(Calendar.MONTH)
            val year = todayCalendar.get(Calendar.YEAR)

            val dateFormatted =
                if (todayYear == year) {
                    GeneralUtil.getFormattedDateNoYear(
                        context,
                        date
                    )
                } else {
                    GeneralUtil.getFormattedDate(
                        context,
                        date
                    )
                }

            val yesterday = context.getString(R.string.yesterday)
            val today = context.getString(R.string.today)
            val tomorrow = context.getString(R.string.tomorrow)

            val formattedDay =
                if (day == todayDay && month == todayMonth && year == todayYear) {
                    val seconds = abs(TimeUnit.MILLISECONDS.toSeconds(todayDate.time - date.time))

                    if (seconds < 60) {
                        context.getString(R.string.now)
                    } else {
                        today
                    }
                } else if ((todayDay - day == 1) && month == todayMonth && year == todayYear) {
                    yesterday
                } else if ((day - todayDay == 1) && month == todayMonth && year == todayYear) {
                    tomorrow
                } else {
                    dateFormatted
                }

            return formattedDay
        }

        @JvmStatic
        fun getFormattedTime(context: Context, date: Date): String {
            // The format follows the device's 12- or 24-hour setting.
            return DateFormat.getTimeFormat(context).format(date)
        }

        // Picks one of the placeholder profile pictures at random
        @JvmStatic
        fun getRandomProfilePicHolder(context: Context): Drawable? {
            // nextInt's upper bound is exclusive, so the suffix is 1 to 4, and the drawables
            // oopsie_profile_picture_1 to _4 are looked up by name at runtime.
            val drawableName =
                "oopsie_profile_picture_" + ThreadLocalRandom.current().nextInt(
                    1,
                    5
                )
            val drawableId = GeneralUtil.getResourceId(
                context,
                drawableName,
                "drawable"
            )
            return ContextCompat.getDrawable(context, drawableId)
        }

        /**
         * getIdentifier looks the resource up by name and returns 0 when nothing matches.
         */
        @JvmStatic
        fun getResourceId(context: Context, resId: String, resType: String): Int =
            context.resources.getIdentifier(resId, resType, context.packageName)

        @JvmStatic
        fun getStringResById(context: Context, stringId: String): String {
            var strId = GeneralUtil.getResourceId(context, stringId, "string")
            // An unknown key falls back to the key itself, so callers always get text, for example
            // the raw name when no string resource has it.
            return if (strId != 0) context.getString(strId) else stringId
        }

        // Checks if all the required permissions is granted to edit user profile pic
        @JvmStatic
        fun hasEditPicPermission(context: Context): Boolean {
            // Below API 23, permissions are granted at install, so the result is true; from API 23
            // both camera and storage-write must be granted.
            val hasPermission =
                ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                        (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            return hasPermission
        }

        // Checks if all the required permissions is granted to access the device location
        @JvmStatic
        fun hasLocationPermission(context: Context): Boolean {
            // Both fine and coarse location must be granted; granting only coarse returns false.
            val hasPermission =
                ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                        (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            return hasPermission
        }

        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            // Does nothing unless some view has focus and that view is attached to a window token.
            val currentFocus = activity.currentFocus
            if (currentFocus != null) {
                val windowToken = currentFocus.windowToken
                if (windowToken != null) {
                    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                }
            }
        }

        @JvmStatic
        fun initRequestManager(context: Context) {
            val baseUrl = context.getString(R.string.base_url)
            val appDetails = getAppSystemDetails(context)
            val config = Triple(context, baseUrl, appDetails)
            // The returned instance is not kept; the call is made for the setup getInstance
            // performs with the context, base URL and details string.
            RequestManager.getInstance(config)
        }

        @JvmStatic
        fun isNotificationChannelEnabled(context: Context): Boolean {
            // Below API 26 there are no channels, so the order channel always counts as enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = context.getString(R.string.order_notification_channel_id)
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = notificationManager.getNotificationChannel(channelId)
                return channel.importance != NotificationManager.IMPORTANCE_NONE
            }

            return true
        }

        @JvmStatic
        @SuppressLint("InlinedApi")
        fun openNotificationsSettings(context: Context) {
            // Both branches use isNotificationChannelEnabled. A disabled channel opens that
            // channel's settings with the package and channel id. Otherwise the app's notification
            // settings open. Because the check is always true below API 26, older devices always
            // take the app-settings path with the literal "app_package" and "app_uid" extras.
            val channelId = context.getString(R.string.order_notification_channel_id)
            val intent = Intent()

            // Open the specific app channel's settings
            if (!isNotificationChannelEnabled(context)) {
                intent.action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
            }
            // Open general settings screen to enable notifications
            else {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            }

            // Redirect to order notification channel settings
            if (!isNotificationChannelEnabled(context)) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            }
            // Redirect to app general notification settings
            else {
                // For Android Oreo or later, pass the app package
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                }
                // Open the app's notification settings for below Oreo devices
                else {
                    intent.putExtra("app_package", context.packageName)
                    intent.putExtra("app_uid", context.applicationInfo.uid)
                }
            }

            context.startActivity(intent)
        }

        @JvmStatic
        fun redirectUserNoLocationPerm(context: Context, flags: Int? = null) {
            // When flags are given, they replace the default flags on both intents, so the caller
            // controls task behaviour either way.
            val homeIntent = Intent(context, HomeActivity::class.java)
            val noLocationIntent = Intent(context, NoLocationAlertActivity::class.java)

            if (flags != null) {
                homeIntent.flags = flags
                noLocationIntent.flags = flags
            }

            if (hasLocationPermission(context)) {
                context.startActivity(homeIntent)
            } else {
                val prevDateShownLocationPermAlert = SessionHandler.getInstance(context).getDateShownLocationPermAlert()
                val currentDate = Calendar.getInstance().time
                // TimeUnit.DAYS.convert truncates, so 5 days 23 hours counts as 5 and sends the
                // user home, while 6 full days counts as 6 and shows the alert.
                val diffDates = currentDate.time - prevDateShownLocationPermAlert.time
                val diffDays = TimeUnit.DAYS.convert(diffDates, TimeUnit.MILLISECONDS)

                // Show the alert again only after more than 5 full days
                if (diffDays > 5) {
                    // The stored date is updated only when the alert is actually shown, so the
                    // waiting period restarts from the last time it was displayed.
                    context.startActivity(noLocationIntent)

                    // Update the new date shown for location permission alert
                    SessionHandler.getInstance(context).updateDateShownLocationPermAlert(currentDate)
                } else {
                    context.startActivity(homeIntent)
                }
            }
        }

        @JvmStatic
        fun showKeyboard(activity: Activity) {
            // Targets whichever view has focus; SHOW_IMPLICIT asks for the keyboard without
            // forcing it.
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(activity.currentFocus, InputMethodManager.SHOW_IMPLICIT)
        }

        // Validates whether the social user is signed in, and signs out if so
        @JvmStatic
        fun socialLogout(context: Context) {
            // Logs out the user of Google
            if (GoogleSignIn.getLastSignedInAccount(context) != null) {
                // signOut returns a task that is not awaited, so the Google sign-out may finish
                // after this method returns.
                val googleSignInClient = GoogleApiUtil.getGoogleSignInClient(context)
                googleSignInClient.signOut()
            }

            // Logs out the user of Facebook
            if (AccessToken.getCurrentAccessToken() != null) {
                // Clears the current Facebook access token, so the check above is false on the
                // next call.
                LoginManager.getInstance().logOut()
            }
        }

        @JvmStatic
        fun startAuthRefreshJob(context: Context) {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Job id 0 is used both for this lookup and in the builder below, so a pending job is
            // not rescheduled and its period is not reset on each call.
            val hasJobId = jobScheduler.allPendingJobs.find { it.id == 0 } != null

            if (!hasJobId) {
                val componentName = ComponentName(context, TokenRefreshService::class.java)
                // The period is 1800000 ms, which is 30 minutes. The job runs on any network, and
                // setPersisted keeps it scheduled across reboots.
                val jobInfo = JobInfo.Builder(0, componentName)
                    .setPeriodic(1800000L)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build()

                jobScheduler.schedule(jobInfo)
            }
        }

        @JvmStatic
        fun startNavigation(context: Context, lat: Double, lng: Double) {
            val uri: Uri
            val intent: Intent

            // With Google Maps installed, a turn-by-turn URI is sent to the Maps package.
            // Otherwise a plain geo: URI lets any map app handle it, for example "geo:10.5,20.25".
            if (GoogleApiUtil.isGoogleMapsInstalled(context)) {
                uri = Uri.parse("google.navigation:q=$lat,$lng")
                intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
            }
            else {
                uri = Uri.parse("geo:$lat,$lng")
                intent = Intent(Intent.ACTION_VIEW, uri)
            }

            context.startActivity(intent)
        }
    }
}
