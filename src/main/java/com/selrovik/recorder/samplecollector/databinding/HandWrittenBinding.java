package com.selrovik.recorder.samplecollector.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * What the hand-written bindings share: their variable setters mark the binding dirty and
 * request a rebind, and the next executeBindings applies the layout's values through bind().
 */
public abstract class HandWrittenBinding extends ViewDataBinding {
  /**
   * Guarded by this, because setters and executeBindings can run on different threads.
   */
  private boolean mDirty;

  protected HandWrittenBinding(@NonNull View root) {
    // No binding component and 0 observed local fields, which fits onFieldChange never reacting.
    super(null, root, 0);
    // Tags the root with this binding so DataBindingUtil.getBinding can find it from the view.
    setRootTag(root);
    // Dirty from the start, so the first executeBindings applies the layout's values even if no
    // setter is called.
    invalidateAll();
  }

  /** Applies the layout's values from the binding's variables. */
  protected abstract void bind();

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirty;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Variables go through the typed setters only; every id-based call reports the id as unknown.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared before bind(), so a setter called during bind marks the binding dirty again and
      // another pass follows.
      mDirty = false;
    }
    bind();
  }
}
