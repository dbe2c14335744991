{"color":"000000c0","size":128}
