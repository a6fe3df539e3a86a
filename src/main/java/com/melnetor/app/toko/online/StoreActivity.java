/*
 * Main screen of the store: it swaps one fragment at a time into the container view and turns
 * options-menu choices into either a fragment swap or one of the form objects, each built with
 * this activity. The home fragment appears on first launch. Every swap goes through showFragment,
 * so the container only holds the latest choice.
 */
package com.melnetor.app.toko.online;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melnetor.app.toko.online.controller.LoginForm;
import com.melnetor.app.toko.online.controller.LostPasswordForm;
import com.melnetor.app.toko.online.controller.ProfilEditForm;
import com.melnetor.app.toko.online.controller.TransactionOrderForm;
import com.melnetor.app.toko.online.fragment.FragmentStoreEtalase;
import com.melnetor.app.toko.online.fragment.FragmentStoreHome;
import com.melnetor.app.toko.online.fragment.FragmentStoreProduct;
import com.melnetor.app.toko.online.fragment.FragmentStoreTransactionData;
import com.melnetor.app.toko.online.model.LoginDetail;
import com.melnetor.app.toko.online.utils.StoreUtils;

public class StoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        // After recreation the fragment manager restores the fragment that was showing, so the
        // home fragment is only added on a fresh start; adding it again would discard the restored
        // one.
        if (savedInstanceState == null) {
            showFragment(new FragmentStoreHome());
        }
    }

    public void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_store, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each recognised id is consumed by returning true; any other id goes to the base class
        // and its result is returned.
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            showFragment(new FragmentStoreHome());
        } else if (id == R.id.menu_etalase) {
            showFragment(new FragmentStoreEtalase());
        } else if (id == R.id.menu_product) {
            showFragment(new FragmentStoreProduct());
        } else if (id == R.id.menu_transaction) {
            showFragment(new FragmentStoreTransactionData());
        } else if (id == R.id.menu_cart) {
            new TransactionOrderForm(this).load(StoreUtils.getStoreEmail(this));
        } else if (id == R.id.menu_login) {
            // Both login callbacks are empty, so nothing more happens here after the login form
            // reports success or cancel.
            new LoginForm(this).open(new LoginForm.OnLogin() {
                @Override
                public void onSuccess(LoginDetail loginDetail) {

                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.menu_profil) {
            new ProfilEditForm(this).open();
        } else if (id == R.id.menu_lost_password) {
            new LostPasswordForm(this).open();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Nothing is added to the back stack, so Back leaves the activity rather than stepping through
     * earlier fragments.
     */
    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
