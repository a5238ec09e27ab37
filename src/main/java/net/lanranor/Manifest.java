/*
 * Holds the app-scoped C2D_MESSAGE permission name as a constant.
 */
package net.lanranor;

public final class Manifest {
  public final static class permission {
    public static final String C2D_MESSAGE = "net.lanranor.HairnoreAutonor.permission.C2D_MESSAGE";
  }
}
