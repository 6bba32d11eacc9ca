/*
 * Runnable that calls update on its controller, which has to be set before run.
 */
package cm.android.atmodule.server;

class UpdateTask implements Runnable {
  ServiceStateController controller;

  @Override public void run() {
    controller.update();
  }
}
