/*
 * An empty class whose only role is to carry the @BindingBuildInfo annotation.
 */
package ru.solvanor.beeline_wallet;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
}
