/*
 * Shows a configuration set built from intent extras and stores it in the default Realm once the
 * user names it. onCreate binds the views, builds the set, fetches the shared API client and
 * parses the raw JSON parameter list, then formats each value through FormatUtils with that list.
 * The client's reported version picks which quantity parameter is used. The Save menu item names
 * the set from the trimmed product text, copies it into Realm and leaves through onBackPressed;
 * the Up button leaves without saving.
 */
package it.obridex.ROJPCSW1.ui.configurationset.save;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.realm.Realm;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.model2.ParameterId;
import it.obridex.ROJPCSW1.model2.SupportedVersion;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.ui.profile.DoseSettings;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveConfigurationSetActivity extends AppCompatActivity
{

  TextView dateTextView;
  TextView densityTextView;
  TextView capacityTextView;
  TextView quantityTextView;
  TextView prefillSpeedTextView;
  EditText productEditText;

  /**
   * Unmanaged set filled in onCreate; it stays unmanaged after saving, because copyToRealm stores
   * a copy rather than this object.
   */
  private DoseSettings configurationSet;
  private ServerWebservice connectionManager;
  /**
   * Parameter descriptions parsed in loadSdoList; must be set before showValue runs, since every
   * formatted value on this screen reads it.
   */
  private JSONObject sdoList;

  private DoseSettings loadConfigurationSet( Intent intent )
  {
    DoseSettings configurationSet = new DoseSettings();
    fillFromIntent( intent, configurationSet );
    return configurationSet;
  }

  private void fillFromIntent( Intent intent, DoseSettings configurationSet )
  {
    // The timestamp is the moment the screen opens, not a value from the intent; each missing int
    // extra becomes 0.
    configurationSet.setDate( new Date() );
    configurationSet.setDensity( intent.getIntExtra( "density", 0 ) );
    configurationSet.setCapacity( intent.getIntExtra( "capacity", 0 ) );
    configurationSet.setQuantity( intent.getIntExtra( "quantity", 0 ) );
    configurationSet.setSpeedPrefill( intent.getIntExtra( "speed_prefill", 0 ) );
  }

  private void showValue( ParameterId parameter, int value, TextView destination )
  {
    destination.setText( FormatUtils.formatFieldValue( parameter, value, sdoList ) );
  }

  private void setActionBarTitle( int resourceId )
  {
    ActionBar actionBar = getSupportActionBar();
    // Without an action bar the screen shows neither the title nor the Up arrow.
    if ( actionBar == null ) return;
    actionBar.setTitle( resourceId );
    actionBar.setDisplayHomeAsUpEnabled( true );
  }

  private void saveConfigurationSet()
  {
    // copyToRealm must run inside a write transaction; the instance is closed right after the
    // commit to release it.
    final Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realm.copyToRealm( configurationSet );
    realm.commitTransaction();
    realm.close();
  }

  private void goBack()
  {
    onBackPressed();
  }

  private void showConfigurationValues()
  {
    String formattedDate = FormatUtils.formatDateTime( this, configurationSet.getDate() );
    dateTextView.setText( formattedDate );
    showValue( ParameterId.Capacity, configurationSet.getCapacity(), capacityTextView );
    showValue( ParameterId.Density, configurationSet.getDensity(), densityTextView );
    // Newer firmware reports the quantity in grams
    ParameterId quantityParameter = connectionManager.getPcsVersion().isAtLeast( SupportedVersion.A_4_0.getVersion() )
        ?
        ParameterId.QuantityGrams
        :
        ParameterId.Quantity;
    showValue( quantityParameter, configurationSet.getQuantity(), quantityTextView );
    showValue( ParameterId.SpeedPrefill, configurationSet.getSpeedPrefill(), prefillSpeedTextView );
  }

  private void loadSdoList()
  {
    String sdoListString = FormatUtils.readRawResource( getApplicationContext(), R.raw.saved_settings_sdo_list );
    try
    {
      sdoList = new JSONObject( sdoListString );
    } catch ( JSONException e )
    {
      // A malformed list ends in a RuntimeException, so onCreate never goes on to show values
      // without their descriptions.
      throw new RuntimeException( "Sdo list configuration not found" );
    }
  }

  private void saveAndExit()
  {
    String product = productEditText.getText().toString().trim();
    // A blank name, such as "   " which trims to "", returns quietly: nothing is saved and the
    // screen stays open.
    if ( product.equals( "" ) ) return;
    configurationSet.setName( product );
    saveConfigurationSet();
    goBack();
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_configuration_set_save );
    ButterKnife.bind( this );
    // Order matters here: the views must be bound before showConfigurationValues writes to them,
    // and both connectionManager and sdoList must be set before it, since it reads the PCS version
    // and formats through the list.
    configurationSet = loadConfigurationSet( getIntent() );
    connectionManager = RojApplication.getApiClient();
    setActionBarTitle( R.string.configuration_set_save_title );
    loadSdoList();
    showConfigurationValues();
  }


  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate( R.menu.configuration_set_save, menu );
    return super.onCreateOptionsMenu( menu );
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    switch ( item.getItemId() )
    {
      case android.R.id.home:
        goBack();
        return true;
      case R.id.menu_save:
        // Returns true even when saveAndExit rejects a blank name and the screen stays open.
        saveAndExit();
        return true;
      default:
        return super.onOptionsItemSelected( item );
    }

  }
}
