/*
 * Dialog button handler that copies three toggle states into fields of the owning
 * ResourceCheckView and persists each one. For each toggle it stores the checked state in the
 * owner and writes "true" or "false" under a fixed key through RuntimeUtils.writeSecurePref. For
 * the info and CPU-graph toggles it also shows or hides the matching owner view. The which
 * argument is not read, so any button wired to this listener applies the settings.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ToggleButton;

import com.galsanix.vividruntime.support.RuntimeUtils;

final class DebugOptionsClickListener implements DialogInterface.OnClickListener
	{
	private ResourceCheckView owner;
	private ToggleButton shVisibleButton;
	private ToggleButton sbShowCpuGraph;
	private ToggleButton sbLogModeButton;

	
	DebugOptionsClickListener(ResourceCheckView owner, ToggleButton shVisibleButton, ToggleButton sbShowCpuGraph, ToggleButton sbLogModeButton)
		{
		this.owner = owner;
		this.shVisibleButton = shVisibleButton;
		this.sbShowCpuGraph = sbShowCpuGraph;
		this.sbLogModeButton = sbLogModeButton;
		}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
		{
		// The owner field is updated before the preference write and the visibility change, so the
		// owner's own code sees the new value as soon as this runs.
		this.owner.showInfo = this.shVisibleButton.isChecked();
		
		if(this.owner.showInfo == true){
			RuntimeUtils.writeSecurePref(this.owner.getContext(), "resource_check_information","true","f3asekrjqowe4rjv");
			this.owner.infoText.setVisibility(View.VISIBLE);
		}
		else{
			RuntimeUtils.writeSecurePref(this.owner.getContext(), "resource_check_information","false","f3asekrjqowe4rjv");
			this.owner.infoText.setVisibility(View.GONE);
			}
		
		
		this.owner.showCpuGraph = this.sbShowCpuGraph.isChecked();
		if(this.owner.showCpuGraph == true){
			RuntimeUtils.writeSecurePref(this.owner.getContext(), "resource_check_cpu_graph","true","f3asekrjqowe4rjv");
			this.owner.cpuParent.setVisibility(View.VISIBLE);
		}
		else{
			RuntimeUtils.writeSecurePref(this.owner.getContext(), "resource_check_cpu_graph","false","f3asekrjqowe4rjv");
			this.owner.cpuParent.setVisibility(View.GONE);
			}
		
		// Log mode has no view to show or hide here; only the owner field and the stored
		// preference change.
		this.owner.logMode = this.sbLogModeButton.isChecked();
		if(this.owner.logMode == true){
			RuntimeUtils.writeSecurePref(this.owner.getContext(), "resource_check_log_mode","true","f3asekrjqowe4rjv");
		}
		else{
			RuntimeUtils.writeSecurePref(this.owner.getContext(), "resource_check_log_mode","false","f3asekrjqowe4rjv");
			}
		}
	}
