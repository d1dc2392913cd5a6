package com.ixdedex.core.database;

import android.content.Context;

import com.ixdedex.core.utils.HashUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class RealmManager {
    /**
     * 初始化
     */
    public static void init(Context context) {
        // Must run before setupRealm and before any getRealm call.
        Realm.init(context);
    }

    /**
     * 数据库配置
     *
     * @param dbUid    用户标识，经哈希后作为数据库文件名
     * @param dbVesion 数据库版本号
     * @param wMigra   数据库迁移实现
     */
    public static void setupRealm(String dbUid, int dbVesion, RealmMigration wMigra) {
        // The file name is the hash of dbUid plus ".realm", so each dbUid maps to its own file.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(String.valueOf(HashUtils.hash(dbUid) + ".realm"))
                .migration(wMigra)
                .schemaVersion(dbVesion)
                .build();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * must call setupRealm() first ,before get<..> and insert<..>.
     */
    public static Realm getRealm() {
        return Realm.getDefaultInstance();
    }
}
