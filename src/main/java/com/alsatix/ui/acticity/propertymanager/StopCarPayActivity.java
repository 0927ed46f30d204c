package com.alsatix.ui.acticity.propertymanager;

import com.alsatix.ui.acticity.BaseActivity;

/**
 * 停车缴费
 *
 */
public class StopCarPayActivity extends BaseActivity{
}
