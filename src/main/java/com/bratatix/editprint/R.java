package com.bratatix.editprint;

public final class R {
  private R() {}
}
