package com.privilio.editor.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** App-wide preferences datastore. */
internal val Context.zlinStore: DataStore<Preferences> by preferencesDataStore(name = "zlin")
