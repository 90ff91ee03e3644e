// Stand-in for the app's backend, for local runs and tests: the records it keeps in memory.
// Seed records are read from seed.json by Gson (snake_case keys); responses are built from them
// by the views in Api, so secrets (passwords, PANs, social ids) never reach the JSON.
package backend;

import com.google.gson.JsonObject;
import java.util.*;

final class Model {
  private Model() {}

  static final class Seed {
    Settings settings;
    List<Restaurant> restaurants = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<Card> cards = new ArrayList<>();
    List<Campaign> couponCampaigns = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    JsonObject faq;
  }

  static final class Settings { String smsCode, appVersion, minimumOrderPrice; }
  static final class Schedule { int fromWeekday, toWeekday; String openTime, closeTime; }
  static final class Extra { int id, restaurantId; String name; double price; boolean stock = true; }
  static final class OptionGroup {
    int id, restaurantId, minChoices, maxChoices; String name; boolean required;
    List<Extra> foodExtras = new ArrayList<>();
  }
  static final class Dish {
    int id, restaurantId, categoryId; String name, description; double price; Double priceDiscount;
    boolean stock = true; List<Integer> optionGroups = new ArrayList<>();
  }
  static final class Category { int id; String name; List<Dish> foodItems = new ArrayList<>(); }
  static final class Restaurant {
    int id; String name, address, phoneNumber, email, description; double latitude, longitude; Float rating;
    List<Schedule> restaurantSchedules = new ArrayList<>();
    List<OptionGroup> optionGroups = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
  }
  static final class User {
    int id; String email = "", fullName = "", phoneNumber, password, referralCode, googleId, facebookId;
    String activationCode, resetCode; Boolean allowContact; Integer imageId; Date insertedAt, updatedAt;
    boolean sendSms = true, sendNewsletter = true, active = true, canNewUserRedeem = true;
  }
  static final class Address { int id, userId; String name, fullAddress; double latitude, longitude; Date insertedAt, updatedAt; }
  static final class Card {
    int id, userId, expireYear, expireMonth; String name, pan, partialPan, country = "HK", token; Date insertedAt, updatedAt;
  }
  /** Serialized as is: its fields are exactly the client's CouponCampaign. */
  static final class Campaign {
    Date insertedAt, updatedAt, maxExpiredDate, startUsingDate; int id; Double valueOff, minValue, maxValue;
    Integer restaurantId, percentageOff, expiredAddDays; String promotionCode, name, backgroundColor, couponType;
    boolean enabled;
    Object restaurant; // the restaurant's view, which the app needs on a restaurant coupon
  }
  static final class Coupon { int id, userId, couponCampaignId; Integer orderId; Date expiredAt, insertedAt, updatedAt; boolean dismissed; }
  static final class Image { int id; byte[] data; }
  static final class Session { int userId; String access, refresh; }
  static final class Device { int id, deviceType; Integer userId; String deviceToken; Date insertedAt, updatedAt; }
  static final class Item {
    int id, dishId, quantity; String note;
    List<int[]> choices = new ArrayList<>(); // {option group id, extra id}, one per pick
  }
  static final class StatusUpdate { int id, status; Date time; }
  static final class Review { int id, rating; String comment; List<String> tags; boolean reported; Date insertedAt; }
  static final class Order {
    int id, userId, restaurantId, status, pinNumber; double price; Double discount; Integer couponId, cancelId;
    String cancelText, deliveryTime, phoneNumber, messageKitchen; boolean archived; Review review; Date insertedAt, updatedAt;
    List<Item> items = new ArrayList<>();
    List<StatusUpdate> updates = new ArrayList<>();
  }
  static final class Activity {
    int id, userId; Integer orderId, orderStatus, couponId; String couponStatus; boolean viewed, deleted; Date time;
  }
}
