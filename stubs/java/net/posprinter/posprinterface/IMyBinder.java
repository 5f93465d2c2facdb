// Stand-in for the XPrinter SDK's IMyBinder: what PosprinterService's binder offers.
package net.posprinter.posprinterface;

public interface IMyBinder {

    /** Connects to the Bluetooth printer with this address. */
    void connectBtPort(String address, UiExecute execute);

    /** Sends the commands that processData produces to the connected printer. */
    void writeDataByYouself(UiExecute execute, ProcessData processData);
}
