/*
 * Lets the player choose between the two payment types and reports the choice to MiAdapter, then
 * closes. The layout and view IDs are looked up by name at runtime. The stored MiAdapter.PayType
 * decides which radio button starts checked. Each image button only checks its matching radio
 * button. The radio group's listener is the one place that calls MiAdapter.SwitchPayType and
 * finishes the screen. The back button finishes the screen without making a choice.
 */
package com.melrerix.miadapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The initial check below runs before the group listener is attached, so it does not
		// call SwitchPayType or finish; attaching the listener first would close the screen on
		// open.
		setContentView(ResourceUtil.getLayoutId(this, "snake_pay"));
		
  		// The radio IDs are final locals so the group listener can compare checkedId against them.
  		final int radiobutton_xiaomi_id = ResourceUtil.getId(this, "radiobutton_xiaomi");
  		final int radiobutton_weixin_id = ResourceUtil.getId(this, "radiobutton_weixin");
  		
		final int snake_xiaomi_payment_btn_id = ResourceUtil.getId(this, "snake_xiaomi_payment_btn");
		final int snake_weixin_payment_btn_id = ResourceUtil.getId(this, "snake_weixin_payment_btn");
		final int select_payment_type_id = ResourceUtil.getId(this, "select_payment_type");
		final int btn_back_id = ResourceUtil.getId(this, "btn_back");
		
		final RadioButton xmCheckBtn = findViewById(radiobutton_xiaomi_id);
		final RadioButton wxCheckBtn = findViewById(radiobutton_weixin_id);
		final ImageButton xmImgBtn = findViewById(snake_xiaomi_payment_btn_id);
		final ImageButton wxImgBtn = findViewById(snake_weixin_payment_btn_id);
		final RadioGroup selectPayType = findViewById(select_payment_type_id);
		final ImageView backBtn = findViewById(btn_back_id);
		
		//默认显示小米支付
		if (MiAdapter.PayType == 0)
		{
			// If PayType is neither 0 nor 1, both buttons stay unchecked, so either choice then
			// reaches the listener.
			xmCheckBtn.setChecked(true);
		}
		else if (MiAdapter.PayType == 1)
		{
			wxCheckBtn.setChecked(true);
		}

		// Checking the radio that is already checked leaves the group's checked id unchanged, so
		// the listener does not run and the screen stays open.
		xmImgBtn.setOnClickListener(new View.OnClickListener() {
  		        @Override
				public void onClick(View v) {
					Log.d(MiAdapter.LOG_TAG, "小米支付");
					xmCheckBtn.setChecked(true);
		        }
			});
		
		wxImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(MiAdapter.LOG_TAG, "微信WAP支付");
				wxCheckBtn.setChecked(true);
			}
			});
 		
		selectPayType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
 			public void onCheckedChanged(RadioGroup group, int checkedId) {
 				// Both branches pass the same code that PayType stores, 0 or 1, and only a real
 				// change of selection gets here.
 				if (checkedId == radiobutton_xiaomi_id) {
 					Log.d(MiAdapter.LOG_TAG, "选择小米支付方式");
 					MiAdapter.SwitchPayType(0);
 					MiActivity.this.finish();
 				}
 				else if (checkedId == radiobutton_weixin_id) {
 					Log.d(MiAdapter.LOG_TAG, "选择微信WAP支付方式");
 					MiAdapter.SwitchPayType(1);
 					MiActivity.this.finish();
 				}
 			}
 		}) ;
		
		// Closing here skips SwitchPayType, so PayType keeps its value and the game gets no
		// OnSwitchPayType.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(MiAdapter.LOG_TAG, "返回按钮点击");
				MiActivity.this.finish();			
			}
		});
	}
}
