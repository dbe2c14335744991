{"color":"ff0000c0","size":64,"duration":0.5}
