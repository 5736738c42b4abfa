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
	private final List<PXComponent> m_Components = new ArrayList<PXComponent>();
	private Bundle m_SavedInstanceState;

	/** The game's own view, which restoreView puts back after another view took the screen. */
	protected abstract View getGameView();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_SavedInstanceState = savedInstanceState;
	}

	/** Registers the service and creates it; call it from onCreate, before the interfaces. */
	public void addService(PXService iService)
	{
		add(iService);
	}

	public void addInterface(PXInterface iInterface)
	{
		add(iInterface);
	}

	private void add(PXComponent iComponent)
	{
		m_Components.add(iComponent);
		iComponent.register(this);
		iComponent.onCreate(m_SavedInstanceState);
	}

	public PXService getService(String name)
	{
		for (PXComponent component : m_Components)
			if (component instanceof PXService && ((PXService) component).getServiceName().equals(name))
				return (PXService) component;
		return null;
	}

	public PXInterface getInterface(String name)
	{
		for (PXComponent component : m_Components)
			if (component instanceof PXInterface && ((PXInterface) component).getTypeName().equals(name))
				return (PXInterface) component;
		return null;
	}

	/** Called once a frame by JniLib.preStep, after the pending jobs ran. */
	public void onUpdate() {}

	public void onStartupFinished()
	{
		for (PXComponent component : m_Components)
			if (component instanceof PXInterface)
				((PXInterface) component).onStartupFinished();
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
		for (PXComponent component : m_Components) component.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (PXComponent component : m_Components) component.onResume();
	}

	@Override
	protected void onPause()
	{
		for (PXComponent component : m_Components) component.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		for (PXComponent component : m_Components) component.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		for (PXComponent component : m_Components) component.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (PXComponent component : m_Components) component.onActivityResult(requestCode, resultCode, data);
	}
}
