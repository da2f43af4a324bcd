/*
 * Shows a connection form prefilled with the Wi-Fi DHCP gateway address, a fixed CGI path and the
 * directory name Normal. A button tap opens a FileBrowserFragment built from whatever the three
 * fields hold at that moment.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser;

import android.app.Fragment;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.preview.activity.mstar.MainActivity;

public class BrowserSettingFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.browser_setting, container, false);
		final TextView ip = (TextView)convertView.findViewById(R.id.ip);
		final TextView path = (TextView)convertView.findViewById(R.id.url);
		final TextView directory = (TextView)convertView.findViewById(R.id.directory);
		Button connect = (Button)convertView.findViewById(R.id.connectButton);
		
		WifiManager wifimanager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// getDhcpInfo can return null, and a gateway of 0 means none is known. In either case the
		// ip field keeps the text the layout gives it.
		DhcpInfo dhcpinfo = wifimanager.getDhcpInfo();
		if(dhcpinfo != null){
			if(dhcpinfo.gateway != 0){
				ip.setText(MainActivity.intToIp(dhcpinfo.gateway));
			}
		}
		path.setText("/cgi-bin/Config.cgi");
		directory.setText("Normal");
		// The listener reads the fields at click time, so any edits the user makes after the
		// prefill are what reach newInstance.
		connect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FileBrowserFragment fileBrowserFragment = FileBrowserFragment.newInstance(ip.getText().toString(), path.getText().toString(), directory.getText().toString(), 1);
				MainActivity.addFragment(BrowserSettingFragment.this, fileBrowserFragment);
			}
			
		});
		return convertView;
	}	
}
