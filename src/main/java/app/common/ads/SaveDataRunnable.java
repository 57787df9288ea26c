package app.common.ads;

import com.torrelio.activity.PassActivity;

import app.storage.ValueStore;

/**
 * Stores a value the page saves, in the table that CallbackDataLoader reads back.
 */
public class SaveDataRunnable implements Runnable {

  public final PassActivity activity;
  public final String key;
  public final String value;

  public SaveDataRunnable(PassActivity activity, String key, String value) {
    this.activity = activity;
    this.key = key;
    this.value = value;
  }

  @Override
  public void run() {
    new ValueStore(activity).saveValue(key, value);
  }
}
