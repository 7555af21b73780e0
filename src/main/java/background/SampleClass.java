/*
 * An activity that only runs the superclass onCreate, with no content view and nothing added.
 */
package background;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SampleClass extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


}
