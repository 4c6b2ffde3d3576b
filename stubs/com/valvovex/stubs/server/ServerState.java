/*
 * Part of the stand-in for the app's server (see AppServer): what the server keeps, that is the
 * accounts, the sessions, the backups, the cooperation plans and the orders paid with points, saved as state.json in the folder
 * the server is given (the backup archives themselves lie beside it, in backups/).
 */
package com.valvovex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ServerState {

    static class Account {
        int id;
        String account;
        String password;
        String email;
        String phone;
        String realname;
        /** Points to spend on features; every account starts with none. */
        int score;
        String joined;
    }

    static class Backup {
        String version;
        int owner;
        /** individual, distributor or carrier: the upload it came from. */
        String kind;
        String addedDate;
        /** The other form fields of the upload, as sent. */
        Map<String, String> fields;
    }

    /** A promotion-code plan, in the shape of the app's DistributorPlan. */
    static class PromotionPlan {
        int id;
        String name;
        String code;
        int configId;
        String email;
        int validNum;
        int totalNum;
        String country;
        String title;
        String addedDate;
        String validDate;
        String payStatus;
        List<String> features;
        int owner;
    }

    /** A device plan, in the shape of the app's CarrierPlan. */
    static class DevicePlan {
        int id;
        String name;
        String mcc;
        String mnc;
        int configid;
        String meidStart;
        String meidEnd;
        String country;
        String title;
        String email;
        String addedDate;
        String validDate;
        String payStatus;
        List<String> features;
        int owner;
    }

    /** A product bought with points. */
    static class Order {
        int id;
        int owner;
        int productId;
        String gSKU;
        /** The points taken. */
        int score;
        /** The points price the app sent, as it showed it. */
        String scoreShown;
        String remark;
        String addedDate;
        String payStatus;
    }

    List<Account> accounts = new ArrayList<>();
    /** Session cookie value to account id. */
    Map<String, Integer> sessions = new HashMap<>();
    List<Backup> backups = new ArrayList<>();
    List<PromotionPlan> promotionPlans = new ArrayList<>();
    List<DevicePlan> devicePlans = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    int lastAccountId;
    int lastVersion;
    int lastPlanId;
    int lastOrderId;

    private transient File dir;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static ServerState load(File dir) throws IOException {
        File file = new File(dir, "state.json");
        ServerState state = null;
        if (file.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                state = GSON.fromJson(in, ServerState.class);
            }
        }
        if (state == null) {
            state = new ServerState();
        }
        state.dir = dir;
        new File(dir, "backups").mkdirs();
        return state;
    }

    void save() throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "state.json")), StandardCharsets.UTF_8)) {
            GSON.toJson(this, out);
        }
    }

    File backupFile(String version) {
        return new File(new File(dir, "backups"), version + ".zip");
    }

    Account findAccount(String name) {
        for (Account a : accounts) {
            if (a.account.equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    Account findByEmail(String email) {
        for (Account a : accounts) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    Account findById(int id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }
}
