// Stand-in for the JMessage SDK store upgrade step base; see README.
package cn.jpush.im.android.helpers.upgrade;

/**
 * Base of the steps that bring the store's tables from an older schema version to the current
 * one. Each step offers a static upgrade(SQLiteDatabase, int oldVersion), run by the store's
 * SQLiteOpenHelper.onUpgrade; steps are not instantiated.
 */
public abstract class UpgradeStep {

    protected UpgradeStep() {
    }
}
