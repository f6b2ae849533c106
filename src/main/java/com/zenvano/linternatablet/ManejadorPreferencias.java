/*
 * Wraps a named private preference file, given as path, with boolean and int getters and setters.
 * It is built with a plain constructor from a Context, not started as an activity. Store writes
 * with commit, which blocks until saved. Recover falls back to true, RecoverFalse to false and
 * RecoverInt to -1 when a key is absent.
 */
package com.zenvano.linternatablet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ManejadorPreferencias extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private Context context;

    public ManejadorPreferencias(Context context, String path) {
        this.context = context;
        this.sharedPreferences = this.context.getSharedPreferences(path, Context.MODE_PRIVATE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void Store(String key, Boolean state) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, state);
        editor.commit();
    }
    public void Store(String key, int state) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, state);
        editor.commit();
    }

    public Boolean Recover(String key) {
        return sharedPreferences.getBoolean(key, true);
    }

    public int RecoverInt(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public Boolean RecoverFalse(String key) { return sharedPreferences.getBoolean(key, false); }
}
