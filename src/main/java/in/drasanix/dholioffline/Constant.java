package in.drasanix.dholioffline;

public class Constant {

    /**
     * Order must match the labels in MainActivity.rhythms, because a tile's grid position indexes
     * this array.
     */
    public static Integer[] tableSound = {
            R.raw.matki,
            R.raw.matka,
            R.raw.kashmiri,
            R.raw.rajwari,
            R.raw.lavni,
            R.raw.bhangda,
            R.raw.garbadandia,
            R.raw.garbadholdhamaka,
            R.raw.dholpustu,
            R.raw.disco,
            R.raw.bambaiya,
            R.raw.tequila,

    };
}
