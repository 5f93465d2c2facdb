// Stand-in for the XPrinter SDK's UiExecute: the result of a port operation, told on the main
// thread.
package net.posprinter.posprinterface;

public interface UiExecute {

    void onsucess();

    void onfailed();
}
