package com.lanlerel.px;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity that hosts the game's services and interfaces: it keeps them in the order they were
 * added, hands itself to each, and forwards every lifecycle call and activity result to them.
 */
public abstract class PXActivity extends Activity
{
	private final List<PXService> m_Services = new ArrayList<PXService>();
	private final List<PXInterface> m_Interfaces = new ArrayList<PXInterface>();
	private Bundle m_SavedInstanceState;

	/** The game's own view, which restoreView puts back after another view took the screen. */
	protected abstract View getGameView();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_SavedInstanceState = savedInstanceState;
	}

	/** Registers the service and creates it; call it from onCreate. */
	public void addService(PXService iService)
	{
		m_Services.add(iService);
		iService.register(this);
		iService.onCreate(m_SavedInstanceState);
	}

	/** Registers the interface and creates it; call it from onCreate, after the services. */
	public void addInterface(PXInterface iInterface)
	{
		m_Interfaces.add(iInterface);
		iInterface.register(this);
		iInterface.onCreate(m_SavedInstanceState);
	}

	public PXService getService(String name)
	{
		for (PXService service : m_Services)
			if (service.getServiceName().equals(name))
				return service;
		return null;
	}

	public PXInterface getInterface(String name)
	{
		for (PXInterface pxInterface : m_Interfaces)
			if (pxInterface.getTypeName().equals(name))
				return pxInterface;
		return null;
	}

	/** Called once a frame by JniLib.preStep, after the pending jobs ran. */
	public void onUpdate() {}

	public void onStartupFinished()
	{
		for (PXInterface pxInterface : m_Interfaces)
			pxInterface.onStartupFinished();
	}

	public void restoreView()
	{
		View view = getGameView();
		if (view.getParent() == null)
			setContentView(view);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		for (PXService service : m_Services) service.onStart();
		for (PXInterface pxInterface : m_Interfaces) pxInterface.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (PXService service : m_Services) service.onResume();
		for (PXInterface pxInterface : m_Interfaces) pxInterface.onResume();
	}

	@Override
	protected void onPause()
	{
		for (PXInterface pxInterface : m_Interfaces) pxInterface.onPause();
		for (PXService service : m_Services) service.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		for (PXInterface pxInterface : m_Interfaces) pxInterface.onStop();
		for (PXService service : m_Services) service.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		for (PXInterface pxInterface : m_Interfaces) pxInterface.onDestroy();
		for (PXService service : m_Services) service.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (PXService service : m_Services) service.onActivityResult(requestCode, resultCode, data);
		for (PXInterface pxInterface : m_Interfaces) pxInterface.onActivityResult(requestCode, resultCode, data);
	}
}
