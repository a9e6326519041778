/*
 * A cache of app data in Android SharedPreferences, stored as JSON strings made by Gson or as
 * plain strings and booleans. Low-level helpers open a named preference file, write one key with
 * apply(), and read it back only if the key exists. Typed save/get pairs sit on top of these
 * helpers and share fixed file names and keys. Paged lists merge a new page into the stored list
 * when the caller passes a load-more flag. emptyAllCache clears every file so that later getters
 * return their empty defaults.
 */
package telteria.apps.nordelia.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.ArrayList

import nordelia.telteria.net.service.store.models.Category
import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.models.Content
import nordelia.telteria.net.service.store.models.Entity
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Prescription
import nordelia.telteria.net.service.store.models.Topic
import nordelia.telteria.net.service.store.models.User
import nordelia.telteria.net.service.store.response.CategoryItemResponse
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse
import nordelia.telteria.net.service.store.response.MyPrescriptionDetailsResponse
import nordelia.telteria.net.service.store.response.SubscribeResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse

object CachingUtils {
  /**
   * Main preference file. It holds the feeds, favorites, channels, surgeries, prescriptions,
   * profile, diagnosis, interests, user, country and the boolean flags, each under its own key
   * below.
   */
  private const val FILE_NAME = "CacheFile"
  private const val USER_SHARED_PREFERENCE = "userSharedPreference"
  private const val INTEREST_FIRST_TIME = "INTEREST_FIRST_TIME"
  private const val HEALTH_FIRST_TIME = "HEALTH_FIRST_TIME"
  private const val STORE_FIRST_TIME = "STORE_FIRST_TIME"
  /**
   * Separate files for entries keyed per id or per doctor, so that each group can be cleared on
   * its own.
   */
  private const val CHAPTERS_FILE = "ChaptersFile"
  private const val TRAILER_VIDEOS_FILE = "TrailerVideosFile"
  private const val TOPICS_FILE = "TopicsFile"
  private const val PRESCRIPTION_DETAILS_FILE = "PrescriptionDetailsFile"
  private const val PRESCRIPTION_TOPIC_FILE = "PrescriptionTopicFile"
  private const val PRESCRIPTION_CATEGORY_FILE = "PrescriptionCategoryFile"
  private const val DOCTORS_FILE = "DoctorsFile"
  private const val PAYMENT_SUBSCRIPTION_FILE = "PaymentSubscriptionFile"
  private const val DOCTORS_FEEDS_FILE = "DoctorsFeedsFile"
  /**
   * Keys inside the files above. The id-based keys are prefixes, and the id is appended to them
   * when the key is built.
   */
  private const val FEEDS = "FEEDS"
  private const val PRESCRIPTION_DETAILS = "PRESCRIPTION_DETAILS"
  private const val PRESCRIPTION_CATEGORY = "PRESCRIPTION_CATEGORY"
  private const val PRESCRIPTION_TOPIC = "PRESCRIPTION_TOPIC"
  private const val FAVORITE = "FAVORITE"
  private const val CHANNELS = "CHANNELS"
  private const val INTERESTS = "INTERESTS"
  private const val SURGERIES = "SURGERIES"
  private const val PROFILE = "PROFILE"
  private const val DIAGNOSIS = "DIAGNOSIS"
  private const val MY_PRESCRIPTION = "MY_PRESCRIPTION"
  private const val SELF_SELECT_CATEGORY = "SELF_SELECT_CATEGORY"
  private const val CHAPTER = "CHAPTER"
  private const val TOPIC = "TOPIC"
  private const val DOCTORS = "DOCTORS"
  private const val DOCTORS_FEEDS = "DOCTORS_FEEDS"
  private const val TRAILER_VIDEO = "TRAILER_VIDEO"
  private const val USER_COUNTRY = "USER_COUNTRY"
  private const val PROFILE_LOADED = "PROFILE_LOADED"

  private var instance: CachingUtils? = null
  private var preferences: SharedPreferences? = null
  val NOT_INITIALIZED_ERROR = "Shared Preferences is not initialized"

  /**
   * Serializes any object to JSON with a new Gson instance and stores it under the key. apply()
   * updates the in-memory copy at once and writes to disk in the background, so a read right after
   * this sees the new value.
   */
  fun saveObjectToSharedPreference(
      context: Context,
      fileName: String,
      serializedObjectKey: String,
      `object`: Any
  ) {
    val preference = context.getSharedPreferences(fileName, android.content.Context
        .MODE_PRIVATE)
    val editor = preference.edit()
    val gson = Gson()
    val serializedObject = gson.toJson(`object`)
    editor.putString(serializedObjectKey, serializedObject)
    editor.apply()
  }

  /**
   * Returns null when the key was never written, so callers can tell "not cached" apart from a
   * stored value. Otherwise Gson parses the stored JSON into the given class. This works only for
   * non-generic classes, because a Class carries no element type.
   */
  fun <T> getSavedObjectFromPreference(
      context: Context,
      fileName: String,
      preferenceKey: String,
      classType: Class<T>
  ): T? {
    val preferences = context.getSharedPreferences(fileName, android.content.Context.MODE_PRIVATE)
    if (preferences.contains(preferenceKey)) {
      val gson = Gson()
      return gson.fromJson(preferences.getString(preferenceKey, ""), classType)
    }
    return null
  }

  /**
   * Stores the string as is, with no JSON encoding. It pairs with getStringFromPreference.
   */
  fun saveStringToSharedPreference(
      context: Context,
      fileName: String,
      serializedObjectKey: String,
      string: String
  ) {
    val preference = context.getSharedPreferences(fileName, android.content.Context
        .MODE_PRIVATE)
    val editor = preference.edit()
    editor.putString(serializedObjectKey, string)
    editor.apply()
  }

  /**
   * Returns an empty string when the key is absent, so callers get "" rather than null for a
   * missing value.
   */
  fun getStringFromPreference(
      context: Context,
      fileName: String,
      preferenceKey: String
  ): String {
    var string: String
    val preferences = context.getSharedPreferences(fileName, android.content.Context.MODE_PRIVATE)
    if (preferences.contains(preferenceKey)) {
      string = preferences.getString(preferenceKey, "")
      return string
    }
    return ""
  }

  /**
   * Serializes the whole list, or any object, to a single JSON string under one key. Every save
   * therefore rewrites the full list.
   */
  fun saveArrayOfObjectToSharedPreference(
      context: Context,
      fileName: String,
      serializedObjectKey: String,
      `object`: Any
  ) {
    val preference = context.getSharedPreferences(fileName, android.content.Context
        .MODE_PRIVATE)
    val editor = preference.edit()
    val gson = Gson()
    val serializedObject = gson.toJson(`object`)
    editor.putString(serializedObjectKey, serializedObject)
    editor.apply()
  }

  /**
   * Stores a raw boolean. It is read back by getBooleanFromPreference under the same file and key.
   */
  fun saveBooleanToSharedPreference(
      context: Context,
      fileName: String,
      serializedObjectKey: String,
      boolean: Boolean
  ) {
    val preference = context.getSharedPreferences(fileName, android.content.Context
        .MODE_PRIVATE)
    val editor = preference.edit()
    editor.putBoolean(serializedObjectKey, boolean)
    editor.apply()
  }

  /**
   * An absent key yields false, so a flag that was never saved reads the same as one saved as
   * false.
   */
  fun getBooleanFromPreference(
      context: Context,
      fileName: String,
      serializedObjectKey: String
  ): Boolean {
    var gettedBoolean: Boolean
    val preferences = context.getSharedPreferences(fileName, android.content.Context
        .MODE_PRIVATE)
    if (preferences.contains(serializedObjectKey)) {
      gettedBoolean = preferences.getBoolean(serializedObjectKey, false)
      return gettedBoolean
    }
    return false
  }

  /**
   * Class-based variant. It behaves like getSavedObjectFromPreference and returns null when the
   * key is absent.
   */
  fun <T> getSavedArrayOfObjectFromPreference(
      context: Context,
      fileName: String,
      preferenceKey: String,
      classType: Class<T>
  ): T? {
    val preferences = context.getSharedPreferences(fileName, android.content.Context.MODE_PRIVATE)
    if (preferences.contains(preferenceKey)) {
      val gson = Gson()
      return gson.fromJson(preferences.getString(preferenceKey, ""), classType)
    }
    return null
  }

  /**
   * Type-based variant used by all the list getters. A TypeToken type such as ArrayList<Feed> lets
   * Gson build the real element class instead of generic maps. The result is typed ArrayList<Any>,
   * so callers cast it to their element type. It returns null when the key is absent.
   */
  fun getSavedArrayOfObjectFromPreference(context: Context, fileName: String, preferenceKey: String, classType: Type): ArrayList<Any>? {
    val preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    if (preferences.contains(preferenceKey)) {
      val gson = Gson()

      return gson.fromJson(preferences.getString(preferenceKey, ""), classType)
    }
    return null
  }

  /**
   * With isLoadMore set, the stored list is read, the new page is appended and the combined list
   * is written back. For example, 20 cached feeds plus a page of 10 are stored as 30. Without the
   * flag the page replaces the stored list. If nothing was cached, load-more simply stores the
   * page, because getFeeds returns an empty list.
   */
  fun saveFeeds(context: Context, categories: ArrayList<Feed>, isLoadMore: Boolean) {
    if (isLoadMore) {
      val cached = getFeeds(context)
      cached.addAll(categories)
      saveArrayOfObjectToSharedPreference(context, FILE_NAME, FEEDS, cached)
    } else {
      saveArrayOfObjectToSharedPreference(context, FILE_NAME, FEEDS, categories)
    }
  }

  /**
   * The anonymous TypeToken subclass captures ArrayList<Feed> at runtime. A missing key becomes an
   * empty list, so the result is never null.
   */
  fun getFeeds(context: Context): ArrayList<Feed> {
    val type = object : TypeToken<ArrayList<Feed>>() {
    }.type
    val arr = (getSavedArrayOfObjectFromPreference(context, FILE_NAME, FEEDS, type)
        ?: ArrayList<Feed>()) as ArrayList<Feed>

    return arr

  }

  /**
   * Same append-or-replace rule as saveFeeds, applied to the FAVORITE key in the main file.
   */
  fun saveFavorite(context: Context, categories: ArrayList<Feed>, isLoadMore: Boolean) {
    if (isLoadMore) {
      val cached = getFavorite(context)
      cached.addAll(categories)
      saveArrayOfObjectToSharedPreference(context, FILE_NAME, FAVORITE, cached)
    } else {
      saveArrayOfObjectToSharedPreference(context, FILE_NAME, FAVORITE, categories)
    }
  }

  /**
   * Returns an empty list when no favorites were saved.
   */
  fun getFavorite(context: Context): ArrayList<Feed> {
    val type = object : TypeToken<ArrayList<Feed>>() {
    }.type
    val arr = getSavedArrayOfObjectFromPreference(context, FILE_NAME, FAVORITE, type) ?: ArrayList<Feed>()
    return arr as ArrayList<Feed>
  }

  /**
   * Always replaces the stored list. There is no paging merge for surgeries or channels.
   */
  fun saveSurgeries(context: Context, categories: ArrayList<ChannelModel>) {
    saveArrayOfObjectToSharedPreference(context, FILE_NAME, SURGERIES, categories)
  }

  /**
   * Falls back to an empty list, so callers can iterate without a null check.
   */
  fun getSurgeries(context: Context): ArrayList<ChannelModel> {
    val type = object : TypeToken<ArrayList<ChannelModel>>() {
    }.type
    val arr = getSavedArrayOfObjectFromPreference(context, FILE_NAME, SURGERIES, type) ?: ArrayList<ChannelModel>()
    return arr as ArrayList<ChannelModel>
  }

  fun saveChannels(context: Context, categories: ArrayList<ChannelModel>) {
    saveArrayOfObjectToSharedPreference(context, FILE_NAME, CHANNELS, categories)
  }

  /**
   * Reads the CHANNELS key in the main file and returns an empty list if it is absent.
   */
  fun getChannels(context: Context): ArrayList<ChannelModel> {
    val type = object : TypeToken<ArrayList<ChannelModel>>() {
    }.type
    val arr = getSavedArrayOfObjectFromPreference(context, FILE_NAME, CHANNELS, type) ?: ArrayList<ChannelModel>()
    return arr as ArrayList<ChannelModel>
  }

  /**
   * Appends the page to the cached prescriptions when isLoadMore is true, and otherwise overwrites
   * them.
   */
  fun saveMyPrescription(context: Context, categories: ArrayList<Prescription>, isLoadMore: Boolean) {
    if (isLoadMore) {
      val cached = getMyPrescription(context)
      cached.addAll(categories)
      saveArrayOfObjectToSharedPreference(context, FILE_NAME, MY_PRESCRIPTION, cached)
    } else {
      saveArrayOfObjectToSharedPreference(context, FILE_NAME, MY_PRESCRIPTION, categories)
    }
  }

  /**
   * The element type comes from the TypeToken. An absent key gives an empty list.
   */
  fun getMyPrescription(context: Context): ArrayList<Prescription> {
    val type = object : TypeToken<ArrayList<Prescription>>() {
    }.type
    val arr = getSavedArrayOfObjectFromPreference(context, FILE_NAME, MY_PRESCRIPTION, type) ?: ArrayList<Prescription>()
    return arr as ArrayList<Prescription>
  }

  /**
   * Stores one profile object as JSON under PROFILE in the main file.
   */
  fun saveProfile(context: Context, user: UserProfileResponse) {
    saveObjectToSharedPreference(context, FILE_NAME, PROFILE, user)
  }

  /**
   * Null until saveProfile has run, or after emptyAllCache clears the main file.
   */
  fun getProfile(context: Context): UserProfileResponse? {
    return getSavedObjectFromPreference(context, FILE_NAME, PROFILE, UserProfileResponse::class.java)
  }

  /**
   * Diagnosis and interests are both Category lists, kept under different keys in the same file.
   */
  fun saveDiagnosis(context: Context, diagnosis: ArrayList<Category>) {
    saveArrayOfObjectToSharedPreference(context, FILE_NAME, DIAGNOSIS, diagnosis)
  }

  /**
   * Returns an empty list when nothing is stored.
   */
  fun getDiagnosis(context: Context): ArrayList<Category> {
    val type = object : TypeToken<ArrayList<Category>>() {
    }.type
    val diagnosis = (getSavedArrayOfObjectFromPreference(context, FILE_NAME, DIAGNOSIS, type)
        ?: ArrayList<Category>()) as ArrayList<Category>
    return diagnosis
  }

  fun saveInterests(context: Context, interests: ArrayList<Category>) {
    saveArrayOfObjectToSharedPreference(context, FILE_NAME, INTERESTS, interests)
  }

  /**
   * Returns an empty list when no interests were saved.
   */
  fun getInterests(context: Context): ArrayList<Category> {
    val type = object : TypeToken<ArrayList<Category>>() {
    }.type
    val interests = (getSavedArrayOfObjectFromPreference(context, FILE_NAME, INTERESTS, type)
        ?: ArrayList<Category>()) as ArrayList<Category>
    return interests
  }

  /**
   * The key is the prefix followed by the id; for example, id "42" gives "CHAPTER42". Each chapter
   * therefore has its own entry in the chapters file.
   */
  fun saveChapter(context: Context, chapter: CategoryItemResponse, id: String) {
    saveObjectToSharedPreference(context, CHAPTERS_FILE, CHAPTER + id, chapter)
  }

  /**
   * Null when this id has no cached chapter.
   */
  fun getChapter(context: Context, id: String): CategoryItemResponse? {
    return getSavedObjectFromPreference(context, CHAPTERS_FILE, CHAPTER + id, CategoryItemResponse::class.java)
  }

  /**
   * One entry per id in the trailer videos file, keyed as TRAILER_VIDEO plus the id.
   */
  fun saveTrailerVideo(context: Context, video: Topic, id: String) {
    saveObjectToSharedPreference(context, TRAILER_VIDEOS_FILE, TRAILER_VIDEO + id, video)
  }

  fun getTrailerVideo(context: Context, id: String): Topic? {
    return getSavedObjectFromPreference(context, TRAILER_VIDEOS_FILE, TRAILER_VIDEO + id, Topic::class.java)
  }

  /**
   * One entry per id in the topics file, keyed as TOPIC plus the id.
   */
  fun saveTopic(context: Context, topic: Content, id: String) {
    saveObjectToSharedPreference(context, TOPICS_FILE, TOPIC + id, topic)
  }

  fun getTopic(context: Context, id: String): Content? {
    return getSavedObjectFromPreference(context, TOPICS_FILE, TOPIC + id, Content::class.java)
  }

  /**
   * Details for each prescription id are stored under their own key in the details file.
   */
  fun savePrescriptionDetails(context: Context, prescription: MyPrescriptionDetailsResponse, id: String) {
    saveObjectToSharedPreference(context, PRESCRIPTION_DETAILS_FILE, PRESCRIPTION_DETAILS + id, prescription)
  }

  fun getPrescriptionDetails(context: Context, id: String): MyPrescriptionDetailsResponse? {
    return getSavedObjectFromPreference(context, PRESCRIPTION_DETAILS_FILE, PRESCRIPTION_DETAILS + id, MyPrescriptionDetailsResponse::class.java)
  }

  /**
   * On load-more, the new page's content is appended to the cached object's content list and the
   * merged object is saved. The other fields keep the cached values. If nothing is cached for this
   * id, or load-more is off, the incoming object is stored as is.
   */
  fun savePrescriptionCategory(context: Context, category: MyPrescriptionCategoriesResponse, id: String, isLoadMore: Boolean) {
    if (isLoadMore) {
      val myPrescriptionCategory: MyPrescriptionCategoriesResponse?
      myPrescriptionCategory = getPrescriptionCategory(context, id)
      if (myPrescriptionCategory != null) {
        myPrescriptionCategory.content.addAll(category.content)
        saveObjectToSharedPreference(context, PRESCRIPTION_CATEGORY_FILE, PRESCRIPTION_CATEGORY + id, myPrescriptionCategory)
      } else
        saveObjectToSharedPreference(context, PRESCRIPTION_CATEGORY_FILE, PRESCRIPTION_CATEGORY + id, category)
    } else
      saveObjectToSharedPreference(context, PRESCRIPTION_CATEGORY_FILE, PRESCRIPTION_CATEGORY + id, category)
  }

  /**
   * Null when no category page has been saved for this id.
   */
  fun getPrescriptionCategory(context: Context, id: String): MyPrescriptionCategoriesResponse? {
    return getSavedObjectFromPreference(context, PRESCRIPTION_CATEGORY_FILE, PRESCRIPTION_CATEGORY + id, MyPrescriptionCategoriesResponse::class.java)
  }

  /**
   * Same merge rule as savePrescriptionCategory. The data goes into the same file but under the
   * SELF_SELECT_CATEGORY prefix, so the two kinds never share a key for the same id.
   */
  fun saveSelfCategory(context: Context, category: MyPrescriptionCategoriesResponse, id: String, isLoadMore: Boolean) {
    if (isLoadMore) {
      val myPrescriptionCategory: MyPrescriptionCategoriesResponse?
      myPrescriptionCategory = getSelfCategory(context, id)
      if (myPrescriptionCategory != null) {
        myPrescriptionCategory.content.addAll(category.content)
        saveObjectToSharedPreference(context, PRESCRIPTION_CATEGORY_FILE, SELF_SELECT_CATEGORY + id, myPrescriptionCategory)
      } else
        saveObjectToSharedPreference(context, PRESCRIPTION_CATEGORY_FILE, SELF_SELECT_CATEGORY + id, category)
    } else
      saveObjectToSharedPreference(context, PRESCRIPTION_CATEGORY_FILE, SELF_SELECT_CATEGORY + id, category)
  }

  /**
   * Reads the SELF_SELECT_CATEGORY entry for this id. Returns null if there is none.
   */
  fun getSelfCategory(context: Context, id: String): MyPrescriptionCategoriesResponse? {
    return getSavedObjectFromPreference(context, PRESCRIPTION_CATEGORY_FILE, SELF_SELECT_CATEGORY + id, MyPrescriptionCategoriesResponse::class.java)
  }

  /**
   * Uses the same merge logic, keeping topic pages per id in the topic file.
   */
  fun savePrescriptionTopic(context: Context, topics: MyPrescriptionCategoriesResponse, id: String, isLoadMore: Boolean) {
    if (isLoadMore) {
      val prescriptionCategory: MyPrescriptionCategoriesResponse?
      prescriptionCategory = getPrescriptionTopic(context, id)
      if (prescriptionCategory != null) {
        prescriptionCategory.content.addAll(topics.content)
        saveObjectToSharedPreference(context, PRESCRIPTION_TOPIC_FILE, PRESCRIPTION_TOPIC + id, prescriptionCategory)
      } else
        saveObjectToSharedPreference(context, PRESCRIPTION_TOPIC_FILE, PRESCRIPTION_TOPIC + id, topics)
    } else
      saveObjectToSharedPreference(context, PRESCRIPTION_TOPIC_FILE, PRESCRIPTION_TOPIC + id, topics)
  }

  /**
   * Null when no topic page is stored for this id.
   */
  fun getPrescriptionTopic(context: Context, id: String): MyPrescriptionCategoriesResponse? {
    return getSavedObjectFromPreference(context, PRESCRIPTION_TOPIC_FILE, PRESCRIPTION_TOPIC + id, MyPrescriptionCategoriesResponse::class.java)
  }

  /**
   * Replaces the whole doctor list in its own file.
   */
  fun saveDoctors(context: Context, doctors: ArrayList<DoctorContent>) {
    saveArrayOfObjectToSharedPreference(context, DOCTORS_FILE, DOCTORS, doctors)
  }

  /**
   * Returns an empty list when no doctors are cached.
   */
  fun getDoctors(context: Context): ArrayList<DoctorContent> {
    val type = object : TypeToken<ArrayList<DoctorContent>>() {
    }.type
    val doctors = (getSavedArrayOfObjectFromPreference(context, DOCTORS_FILE, DOCTORS, type)
        ?: ArrayList<DoctorContent>()) as ArrayList<DoctorContent>
    return doctors
  }

  /**
   * Each doctor's feed is a separate key, DOCTORS_FEEDS plus the doctor id, and saving replaces
   * that doctor's list.
   */
  fun saveDoctorsFeed(context: Context, doctors: ArrayList<Entity>, doctorId: String) {
    saveArrayOfObjectToSharedPreference(context, DOCTORS_FEEDS_FILE, DOCTORS_FEEDS + doctorId, doctors)
  }

  /**
   * A null list raises NullPointerException before anything is written. The file name doubles as
   * the key.
   */
  fun cacheBillingUserSubscription(context: Context, categories: List<SubscribeResponse>?) {
    if (categories == null) {
      throw NullPointerException()
    }
    saveArrayOfObjectToSharedPreference(context, PAYMENT_SUBSCRIPTION_FILE, PAYMENT_SUBSCRIPTION_FILE, categories)
  }

  /**
   * Reads the list from the same file and key that cacheBillingUserSubscription writes. Returns an
   * empty list when it is absent.
   */
  fun getBillingUserSubscription(context: Context): ArrayList<SubscribeResponse> {
    val type = object : TypeToken<ArrayList<SubscribeResponse>>() {
    }.type
    val categories = (getSavedArrayOfObjectFromPreference(context, PAYMENT_SUBSCRIPTION_FILE, PAYMENT_SUBSCRIPTION_FILE, type)
        ?: ArrayList<SubscribeResponse>()) as ArrayList<SubscribeResponse>
    return categories
  }

  /**
   * Returns an empty list for a doctor whose feed was never cached.
   */
  fun getDoctorsFeed(context: Context, doctorId: String): ArrayList<Entity> {
    val type = object : TypeToken<ArrayList<Entity>>() {
    }.type
    val doctors = (getSavedArrayOfObjectFromPreference(context, DOCTORS_FEEDS_FILE, DOCTORS_FEEDS + doctorId, type)
        ?: ArrayList<Entity>()) as ArrayList<Entity>
    return doctors
  }

  /**
   * Stored as a raw boolean in the main file.
   */
  fun saveProfileIsLoaded(context: Context, profileisLoaded: Boolean) {
    saveBooleanToSharedPreference(context, FILE_NAME, PROFILE_LOADED, profileisLoaded)
  }

  /**
   * Never null here, because the helper returns false when the flag is absent.
   */
  fun getProfileIsLoaded(context: Context): Boolean? {
    return getBooleanFromPreference(context, FILE_NAME, PROFILE_LOADED)
  }

  /**
   * Stores the ISO value as a plain string in the main file.
   */
  fun saveCountry(context: Context, iso: String) {
    saveStringToSharedPreference(context, FILE_NAME, USER_COUNTRY, iso)
  }

  /**
   * Returns "" rather than null before any country is saved.
   */
  fun getCountry(context: Context): String? {
    return getStringFromPreference(context, FILE_NAME, USER_COUNTRY)

  }

  /**
   * The three first-time flags all live in the main file, so emptyAllCache resets them to false.
   */
  fun saveHealthFirstTime(context: Context, isFirstTime: Boolean) {
    saveBooleanToSharedPreference(context, FILE_NAME, HEALTH_FIRST_TIME, isFirstTime)
  }

  fun getHealthFirstTime(context: Context): Boolean? {
    return getBooleanFromPreference(context, FILE_NAME, HEALTH_FIRST_TIME)
  }

  /**
   * Stores the store screen's first-time flag in the main file as a boolean.
   */
  fun saveStoreFirstTime(context: Context, isFirstTime: Boolean) {
    saveBooleanToSharedPreference(context, FILE_NAME, STORE_FIRST_TIME, isFirstTime)
  }

  /**
   * Reads as false until it is saved.
   */
  fun getStoreFirstTime(context: Context): Boolean? {
    return getBooleanFromPreference(context, FILE_NAME, STORE_FIRST_TIME)
  }

  fun saveInterestFirstTime(context: Context, isFirstTime: Boolean) {
    saveBooleanToSharedPreference(context, FILE_NAME, INTEREST_FIRST_TIME, isFirstTime)
  }

  /**
   * Reads as false until saveInterestFirstTime stores a value.
   */
  fun getInterestFirstTime(context: Context): Boolean? {
    return getBooleanFromPreference(context, FILE_NAME, INTEREST_FIRST_TIME)
  }

  /**
   * Never returns null. A missing user is replaced by a default User that is also written to the
   * cache.
   */
  fun getUser(context: Context): User {
    var newUser = getSavedObjectFromPreference(context, FILE_NAME, USER_SHARED_PREFERENCE,
        User::class.java)
    if (newUser == null) {
      // No cached user yet: store an empty one so later reads find it
      newUser = User()
      saveUser(context, newUser)

    }
    return newUser
  }

  /**
   * Overwrites the single stored user in the main file.
   */
  fun saveUser(context: Context, user: User) {

    saveObjectToSharedPreference(context, FILE_NAME, USER_SHARED_PREFERENCE, user)
  }

  /**
   * Clears the main file with apply(), which returns before the disk write finishes. Each per-id
   * file after it is cleared with commit(), which writes synchronously. All ten cache files are
   * emptied.
   */
  fun emptyAllCache(context: Context) {
    var preference = context.getSharedPreferences(FILE_NAME, android.content.Context.MODE_PRIVATE)
    var editor = preference.edit()
    editor.clear()
    editor.apply()
    // Clearing each file removes every id-suffixed entry in it, such as all CHAPTER-prefixed keys,
    // at once.
    preference = context.getSharedPreferences(CHAPTERS_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()
    preference = context.getSharedPreferences(TOPICS_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()
    preference = context.getSharedPreferences(DOCTORS_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()
    preference = context.getSharedPreferences(DOCTORS_FEEDS_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()
    preference = context.getSharedPreferences(PAYMENT_SUBSCRIPTION_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()

    // The prescription files hold details, topic pages, and both prescription and self-selected
    // category pages.
    preference = context.getSharedPreferences(PRESCRIPTION_DETAILS_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()

    preference = context.getSharedPreferences(PRESCRIPTION_TOPIC_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()

    preference = context.getSharedPreferences(PRESCRIPTION_CATEGORY_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()

    preference = context.getSharedPreferences(TRAILER_VIDEOS_FILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()

    // Opens and clears preference files named by the PROFILE and PROFILE_LOADED constants, which
    // are separate files from the main one.
    preference = context.getSharedPreferences(PROFILE, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()

    preference = context.getSharedPreferences(PROFILE_LOADED, android.content.Context.MODE_PRIVATE)
    editor = preference.edit()
    editor.clear()
    editor.commit()


  }
}
