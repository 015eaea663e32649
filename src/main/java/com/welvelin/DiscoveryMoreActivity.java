/*
 * Shows the discovery screen: it sets the discovery title, then places one DiscoveryMoreFragment
 * as the main content through the inherited replaceMainFragment.
 */
package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.DiscoveryMoreFragment;

public class DiscoveryMoreActivity extends BaseActivity {     
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle(getString(R.string.title_discovery));
			replaceMainFragment( DiscoveryMoreFragment.newInstance(), DiscoveryMoreFragment.TAG );
		}
		
}
