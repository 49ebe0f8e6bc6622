/*
 * Stores company records in the local "company" table and exposes them as RxJava streams. One
 * shared instance wraps CompanyDbHelper in SqlBrite on the provider's io scheduler. getUsers and
 * getUser(String) build queries that SqlBrite runs again whenever a write through that wrapper
 * touches the table, and each row is turned into an Optional by getUser(Cursor). saveUser and
 * completeUser(Company) always write to _id 1. getUser(Context) and hasData instead read
 * synchronously on the calling thread.
 */
package com.vellatra.enterprise.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.DataSource;
import com.vellatra.enterprise.utils.schedulers.BaseSchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * Concrete implementation of a data source as a db.
 */
public class CompanyLocalDataSource implements DataSource {

    /**
     * Must equal the table name in CompanyDbHelper. SqlBrite uses it as the key that links writes
     * to the queries that must re-run.
     */
    private static final String TABLE_NAME = "company";

    /**
     * Created lazily by getInstance and cleared by destroyInstance.
     */
    @Nullable
    private static CompanyLocalDataSource INSTANCE;

    @NonNull
    private final BriteDatabase mDatabaseHelper;

    /**
     * Row mapper shared by both reactive queries; the constructor sets it to getUser(Cursor).
     */
    @NonNull
    private Function<Cursor, Company> mUserMapperFunction;

    private CompanyLocalDataSource(@NonNull Context context,
                                   @NonNull BaseSchedulerProvider schedulerProvider) {
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(schedulerProvider, "scheduleProvider cannot be null");
        CompanyDbHelper dbHelper = new CompanyDbHelper(context);
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        // Queries created from this wrapper run on the io scheduler, and writes made through it
        // notify those queries.
        mDatabaseHelper = sqlBrite.wrapDatabaseHelper(dbHelper, schedulerProvider.io());
        mUserMapperFunction = this::getUser;
    }

    /**
     * Maps the cursor's current row without moving or closing the cursor. Columns are looked up by
     * name, so a missing column throws IllegalArgumentException.
     */
    @NonNull
    private Company getUser(@NonNull Cursor c) {
        String id = c.getString(c.getColumnIndexOrThrow("c_id"));
        String name = c.getString(c.getColumnIndexOrThrow("c_name"));
        String mobile = c.getString(c.getColumnIndexOrThrow("c_mobile"));
        String pic1 = c.getString(c.getColumnIndexOrThrow("c_pic1"));
        String pic2 = c.getString(c.getColumnIndexOrThrow("c_pic2"));
        String pic3 = c.getString(c.getColumnIndexOrThrow("c_pic3"));
        String pic4 = c.getString(c.getColumnIndexOrThrow("c_pic4"));
        String pic5 = c.getString(c.getColumnIndexOrThrow("c_pic5"));
        String logo = c.getString(c.getColumnIndexOrThrow("c_logo"));
        String auth = c.getString(c.getColumnIndexOrThrow("c_auth"));
        String tradekind = c.getString(c.getColumnIndexOrThrow("c_tradekind"));
        String scale = c.getString(c.getColumnIndexOrThrow("c_scale"));
        String ncontent = c.getString(c.getColumnIndexOrThrow("c_content"));
        String province = c.getString(c.getColumnIndexOrThrow("c_province"));
        String city = c.getString(c.getColumnIndexOrThrow("c_city"));
        String area = c.getString(c.getColumnIndexOrThrow("c_area"));
        String address = c.getString(c.getColumnIndexOrThrow("c_address"));
        String score = c.getString(c.getColumnIndexOrThrow("c_score"));
        String highLight = c.getString(c.getColumnIndexOrThrow("c_highLight"));
        String username = c.getString(c.getColumnIndexOrThrow("c_username"));
        // The arguments follow Company's constructor order, not the order the values were read.
        // For example, mobile goes last and ncontent comes right after address, so reordering must
        // match that constructor.
        return new Company(id, name, logo, auth, tradekind, scale, province, city, area, address, ncontent, pic1, pic2, pic3, pic4, pic5, score, highLight, username, mobile);
    }

    public static CompanyLocalDataSource getInstance(@NonNull Context context,
                                                     @NonNull BaseSchedulerProvider schedulerProvider) {
        // Later calls ignore their arguments and return the instance built on the first call.
        if (INSTANCE == null) {
            INSTANCE = new CompanyLocalDataSource(context, schedulerProvider);
        }
        return INSTANCE;
    }

    /**
     * The next getInstance call after this builds a new helper and SqlBrite wrapper.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Runs a count on the calling thread through the wrapper. For example, one saved row gives
     * count 1 and returns true, while an empty table gives 0 and returns false.
     */
    public boolean hasData() {
        String countQuery = "select count(*) from company";
        Cursor cursor = mDatabaseHelper.query(countQuery);
        boolean result = false;
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }

        cursor.close();
        return result;
    }

    @Override
    public Flowable<Optional<Company>> getUsers() {

        // Expands to "SELECT * FROM company".
        String sql = String.format("SELECT %s FROM %s", "*", TABLE_NAME);

        // With no rows this emits Optional.absent(). With one row it emits the mapped company, and
        // SqlBrite treats more than one row as an error. BUFFER keeps every emission while a
        // subscriber lags behind.
        return mDatabaseHelper.createQuery(TABLE_NAME, sql)
                .mapToOneOrDefault(cursor -> Optional.of(mUserMapperFunction.apply(cursor)),
                        Optional.<Company>absent())
                .toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * Opens a separate helper outside the wrapped database, so reads here do not go through the
     * reactive query stream; the helper is closed once the row is read.
     */
    public Company getUser(Context context) {

        // A second helper on the same database file, outside the SqlBrite wrapper. Writes made
        // here would not notify reactive queries.
        CompanyDbHelper helper = new CompanyDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();

        String sql = "select * from company";

        Cursor cursor = database.rawQuery(sql, null);

        // readCompany closes the cursor, so only the helper is left to close afterwards.
        Company user = readCompany(cursor);
        helper.close();

        return user;

    }

    /**
     * Walks every row and returns the last one mapped. For example, with two rows the second is
     * returned. With no rows it returns a Company from the no-argument constructor rather than
     * null.
     */
    private Company readCompany(Cursor c) {
        Company user = new Company();
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndexOrThrow("c_id"));
            String name = c.getString(c.getColumnIndexOrThrow("c_name"));
            String mobile = c.getString(c.getColumnIndexOrThrow("c_mobile"));
            String pic1 = c.getString(c.getColumnIndexOrThrow("c_pic1"));
            String pic2 = c.getString(c.getColumnIndexOrThrow("c_pic2"));
            String pic3 = c.getString(c.getColumnIndexOrThrow("c_pic3"));
            String pic4 = c.getString(c.getColumnIndexOrThrow("c_pic4"));
            String pic5 = c.getString(c.getColumnIndexOrThrow("c_pic5"));
            String logo = c.getString(c.getColumnIndexOrThrow("c_logo"));
            String auth = c.getString(c.getColumnIndexOrThrow("c_auth"));
            String tradekind = c.getString(c.getColumnIndexOrThrow("c_tradekind"));
            String scale = c.getString(c.getColumnIndexOrThrow("c_scale"));
            String ncontent = c.getString(c.getColumnIndexOrThrow("c_content"));
            String province = c.getString(c.getColumnIndexOrThrow("c_province"));
            String city = c.getString(c.getColumnIndexOrThrow("c_city"));
            String area = c.getString(c.getColumnIndexOrThrow("c_area"));
            String address = c.getString(c.getColumnIndexOrThrow("c_address"));
            String score = c.getString(c.getColumnIndexOrThrow("c_score"));
            String highLight = c.getString(c.getColumnIndexOrThrow("c_highLight"));
            String username = c.getString(c.getColumnIndexOrThrow("c_username"));
            user = new Company(id, name, logo, auth, tradekind, scale, province, city, area, address, ncontent, pic1, pic2, pic3, pic4, pic5, score, highLight, username, mobile);
        }
        // Closes the cursor it was given, so callers must not use it afterwards.
        c.close();
        return user;
    }


    @Override
    public Flowable<Optional<Company>> getUser(@NonNull String userId) {
        // userId is bound as a parameter rather than concatenated into the SQL. LIKE ignores ASCII
        // case and treats % and _ in userId as wildcards.
        String sql = String.format("SELECT %s FROM %s WHERE %s LIKE ?",
                "*", TABLE_NAME, "c_id");
        return mDatabaseHelper.createQuery(TABLE_NAME, sql, userId)
                .mapToOneOrDefault(cursor -> Optional.of(mUserMapperFunction.apply(cursor)),
                        Optional.<Company>absent())
                .toFlowable(BackpressureStrategy.BUFFER);
    }

    @Override
    public void saveUser(@NonNull Company user) {
        // completeUser(Company) has no such check, so a null passed there fails at the first
        // getter instead.
        Preconditions.checkNotNull(user);
        ContentValues values = new ContentValues();
        // A fixed _id of 1 puts every save on the same row. CONFLICT_REPLACE removes the existing
        // _id 1 row and inserts this one, so saving company A and then B leaves only B.
        values.put("_id", 1);
        values.put("c_id", user.getId());
        values.put("c_name", user.getCompanyname());
        values.put("c_mobile", user.getMobile());
        values.put("c_pic1", user.getPic1());
        values.put("c_pic2", user.getPic2());
        values.put("c_pic3", user.getPic3());
        values.put("c_pic4", user.getPic4());
        values.put("c_pic5", user.getPic5());

        values.put("c_logo", user.getLogo());
        values.put("c_auth", user.getIsauth());
        values.put("c_tradekind", user.getTradekind());
        values.put("c_scale", user.getScale());
        values.put("c_content", user.getNcontent());
        values.put("c_province", user.getProvince());
        values.put("c_city", user.getCity());
        values.put("c_area", user.getArea());
        values.put("c_address", user.getAddress());
        values.put("c_score", user.getScore());
        values.put("c_highLight", user.getHighLight());
        values.put("c_username", user.getUsername());
        // Inserting through the wrapper makes active getUsers and getUser streams emit the new
        // row.
        mDatabaseHelper.insert(TABLE_NAME, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void completeUser(@NonNull Company user) {
        // Uses the same column mapping as saveUser, but changes only an existing row.
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("c_id", user.getId());
        values.put("c_name", user.getCompanyname());
        values.put("c_mobile", user.getMobile());
        values.put("c_pic1", user.getPic1());
        values.put("c_pic2", user.getPic2());
        values.put("c_pic3", user.getPic3());
        values.put("c_pic4", user.getPic4());
        values.put("c_pic5", user.getPic5());

        values.put("c_logo", user.getLogo());
        values.put("c_auth", user.getIsauth());
        values.put("c_tradekind", user.getTradekind());
        values.put("c_scale", user.getScale());
        values.put("c_content", user.getNcontent());
        values.put("c_province", user.getProvince());
        values.put("c_city", user.getCity());
        values.put("c_area", user.getArea());
        values.put("c_address", user.getAddress());
        values.put("c_score", user.getScore());
        values.put("c_highLight", user.getHighLight());
        values.put("c_username", user.getUsername());

        // Only row _id 1 is updated. If saveUser has not created that row yet, no rows change and
        // nothing is inserted.
        String selection = "_id" + " = ?";
        String[] selectionArgs = {"1"};

        mDatabaseHelper.update(TABLE_NAME, values, selection, selectionArgs);
    }

    @Override
    public void completeUser(@NonNull String userId) {

    }

    @Override
    public void activateUser(@NonNull Company user) {
        activateUser(user.getId());
    }

    @Override
    public void activateUser(@NonNull String userId) {

    }

    @Override
    public void clearCompletedUsers() {

    }

    @Override
    public void refreshUsers() {

    }

    @Override
    public void deleteAllUsers() {
        // A null where clause deletes every row, and the notification makes getUsers emit
        // Optional.absent().
        mDatabaseHelper.delete(TABLE_NAME, null);
    }

    @Override
    public void deleteUser(@NonNull String userId) {
        // Matches c_id with the same LIKE rules as getUser(String), so % or _ in userId can delete
        // more than one row.
        String selection = "c_id" + " LIKE ?";
        String[] selectionArgs = {userId};

        mDatabaseHelper.delete(TABLE_NAME, selection, selectionArgs);
    }

}
